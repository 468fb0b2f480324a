/*
 * Collects an error report about the current article: the user picks an error type from a resource
 * list, types a description, and both are posted to the server. onCreate reads the search type and
 * loads the list of types. onCreateView shows the first type as the default and opens the
 * keyboard. The picker dialog writes its choice back into error_type, and the next button
 * validates the text before calling doneSubmit. The dialog closes only when the server answers
 * with key 200, so a failed submit leaves the text in place for another try.
 */
package com.weldelix.legalassistant.app.casedetail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.StringUtils;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.ShowPickDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectFragment extends DialogFragment implements View.OnClickListener{


    private EditText editText;
    /**
     * Loaded in onCreate. It must hold at least one entry, because onCreateView reads index 0 as
     * the default type.
     */
    private String[] array_error_type;
    /**
     * Stays 0 when no arguments were given. doneSubmit sends type 1 for 0 and type 2 for any other
     * value.
     */
    private int searchType;
    private Button btn_errorType;
    String words;
    /**
     * The error type sent with the report. It starts as the first array entry and is replaced by
     * each pick in the type dialog.
     */
    private String error_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            searchType = getArguments().getInt("searchType");
        }

        setStyle(R.style.ThemeCustomDialog, R.style.ThemeCustomDialog);

        array_error_type=getResources().getStringArray(R.array.array_error_type);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correct, container, false);
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);


        editText = (EditText) view.findViewById(R.id.id_find_words_et_content);


        view.findViewById(R.id.id_find_words_iv_next).setOnClickListener(this);
        view.findViewById(R.id.id_find_words_iv_per).setOnClickListener(this);

        btn_errorType = (Button) view.findViewById(R.id.id_tv_default02);
        btn_errorType.setText(array_error_type[0]);

        error_type=array_error_type[0];

        btn_errorType.setOnClickListener(this);


        Util_G.showSoftInput(getActivity(), editText);


        return view;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.id_tv_default02:
                ShowPickDialog dialog = new ShowPickDialog();
                dialog.setOnChange(new ShowPickDialog.onTypeChange() {

                    @Override
                    public void onChange(String item) {

                        error_type = item;
                        btn_errorType.setText(error_type);

                    }
                });
                Bundle args = new Bundle();
                // The picker gets the full list plus the current choice under "sortID". Its
                // selection comes back through onChange above.
                args.putStringArray("pick", array_error_type);
                args.putString("sortID", error_type);


                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "cuisinesDialog");
                break;

            case R.id.id_find_words_iv_next:
                words = editText.getText().toString();


                // Clears any message left by the previous attempt before validating again.
                editText.setError(null);

                if (StringUtils.isBlank(words)) {
                    editText.setError(getString(R.string.str_public_input_));
                    editText.requestFocus();
                } else if (words.length() < 6) {
                    editText.setError(getString(R.string.correct_6_letter));
                    editText.requestFocus();
                } else {
                    // Each validation error refocuses the field and sends nothing. Only non-blank
                    // text at least six characters long reaches the request.
                    doneSubmit();
                }
                break;

            case R.id.id_find_words_iv_per:

                dismiss();

                break;

            default:
                break;
        }
    }

    /**
     * Builds a JSON body from the member id, the mapped search type, the description, the error
     * type and the article id from the "id" argument. It posts the body through a loader that
     * shows a progress dialog tied to this fragment.
     */
    protected void doneSubmit() {
        AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<>
                (CorrectFragment.this);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
            jsonParams.put("type", searchType == 0 ? 1 : 2);
            jsonParams.put("description", words);
            jsonParams.put("error_type", error_type);

            // Needs the fragment to have been created with arguments. If getArguments() returns
            // null, the call throws here, outside the JSONException catch.
            jsonParams.put("article_id",getArguments().getString("id"));
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        async.startLoad("http://api.example/Home/V200/errorSubmit", jsonParams, ModelUtil.class);
        async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

            @Override
            public void onLoadComplete(ModelUtil result) {

                // A null result counts as a failed request and shows the retry message. A non-null
                // result shows any server message, whether it reports success or failure.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
                    }

                    // Any key other than 200 keeps the dialog open with the user's text intact.
                    if (result.getKey() == 200) {
                        CorrectFragment.this.dismiss();
                    }
                } else {
                    Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
                }
            }
        });
    }


}
