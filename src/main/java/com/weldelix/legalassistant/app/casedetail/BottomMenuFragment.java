/*
 * Shows a full-width bottom sheet of case-detail actions and passes each tap to the hosting
 * CaseDetail activity. onCreate reads two flags from the arguments and keeps a reference to the
 * host. onCreateView inflates the buttons, stretches the dialog window along the bottom edge, and
 * paints the favorite and keyword icons from those flags. Every action button dismisses the sheet
 * before it calls into the activity, so the activity holds all resulting state.
 */
package com.weldelix.legalassistant.app.casedetail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;

public class BottomMenuFragment extends DialogFragment implements View.OnClickListener {

    private Button btn_favorite;
    /**
     * Used only to pick icons. It is read once from the arguments, is false when no arguments were
     * supplied, and does not change while the sheet is open.
     */
    boolean isCollect;
    boolean isHighLight;
    CaseDetail activity;
    private Button btn_keywords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.NPWidget_Theme_Light, R.style.NPWidget_Theme_Light);

        if (getArguments() != null) {
            isCollect = getArguments().getBoolean("isCollect");
            isHighLight=getArguments().getBoolean("isHighLight");
        }

        // The cast throws ClassCastException if the sheet is shown from any activity other than
        // CaseDetail.
        this.activity = (CaseDetail) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
        // LEFT|RIGHT, together with the MATCH_PARENT width below, stretches the window across the
        // bottom edge. WRAP_CONTENT height keeps it only as tall as its buttons.
        getDialog().getWindow().setGravity(Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM);

        WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(param);

        view.findViewById(R.id.id_caseDetail_menu_share).setOnClickListener(this);
        view.findViewById(R.id.id_caseDetail_menu_connect).setOnClickListener(this);
        view.findViewById(R.id.id_caseDetail_menu_cancel).setOnClickListener(this);

        btn_favorite = (Button) view.findViewById(R.id.id_caseDetail_menu_favorite);
        btn_favorite.setOnClickListener(this);

        btn_keywords=(Button) view.findViewById(R.id.id_caseDetail_menu_keywords);
        btn_keywords.setOnClickListener(this);


        // Both icon updates use the button fields assigned just above, so they must stay after the
        // findViewById calls.
        doKeyWords();
        doCollected();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_caseDetail_menu_cancel:
                this.dismiss();
                break;
            case R.id.id_caseDetail_menu_connect:
                dismiss();
                activity.doneCorrect();
                break;
            case R.id.id_caseDetail_menu_share:
                dismiss();
                activity.showGrid();
                break;
            case R.id.id_caseDetail_menu_favorite:
                dismiss();
                activity.doneCollect();
                break;
            case R.id.id_caseDetail_menu_keywords:
                dismiss();

               // The toggle asks the activity for its current highlight state instead of using the
               // isHighLight flag captured in onCreate.
               if(!activity.isHighLight()) {
                   activity.highLights();
               }else{
                   activity.clearHighLight();
               }
                break;
        }

    }

    void doCollected() {

        btn_favorite.setCompoundDrawables(null, null, null, null);
        // Picks the highlighted star when the case was reported as collected, and the plain star
        // otherwise.
        Drawable drawable = getResources().getDrawable(isCollect ? R.drawable.doc_star_highlighted : R.drawable.doc_star_normal);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size. Without this step the bounds stay empty and the icon does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_favorite.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Same steps as doCollected, choosing the selected keyword icon when highlighting was reported
     * as on.
     */
    void doKeyWords(){
        btn_keywords.setCompoundDrawables(null, null, null, null);
        Drawable drawable = getResources().getDrawable(isHighLight?R.drawable.ic_keywords_selected :R.drawable.ic_keywords_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_keywords.setCompoundDrawables(null, drawable, null, null);
    }

}
