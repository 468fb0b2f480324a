/*
 * The reader's page script (CaseDetail inlines it before the document): finding words, stepping
 * through the matches, and highlighting keywords. Each step reports the current match and the
 * number of matches through window.searchCallback.findListener(ordinal, count).
 */
var FIND_CLASS = 'la-find', HIGHLIGHT_CLASS = 'la-highlight';
var findMatches = [], findIndex = 0;

/* Wraps every occurrence of words in the body's text in a span of the class; returns the spans. */
function markWords(words, className, css) {
	var spans = [];
	if (!words || !document.body) {
		return spans;
	}
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), nodes = [];
	while (walker.nextNode()) {
		var tag = walker.currentNode.parentNode.nodeName;
		if (tag != 'SCRIPT' && tag != 'STYLE') {
			nodes.push(walker.currentNode);
		}
	}
	for (var i = 0; i < nodes.length; i++) {
		var node = nodes[i], at;
		while ((at = node.nodeValue.indexOf(words)) >= 0) {
			var match = node.splitText(at);
			node = match.splitText(words.length);
			var span = document.createElement('span');
			span.className = className;
			span.style.cssText = css;
			match.parentNode.replaceChild(span, match);
			span.appendChild(match);
			spans.push(span);
		}
	}
	return spans;
}

/* Takes the spans of the class out again, keeping their text. */
function unmarkWords(className) {
	var spans = document.querySelectorAll('span.' + className);
	for (var i = 0; i < spans.length; i++) {
		var span = spans[i], parent = span.parentNode;
		while (span.firstChild) {
			parent.insertBefore(span.firstChild, span);
		}
		parent.removeChild(span);
		parent.normalize();
	}
}

/* Marks the current match, scrolls to it and reports it. */
function showMatch() {
	for (var i = 0; i < findMatches.length; i++) {
		findMatches[i].style.backgroundColor = i == findIndex ? '#FF9632' : '#FFE28C';
	}
	if (findMatches.length > 0 && findMatches[findIndex].scrollIntoView) {
		findMatches[findIndex].scrollIntoView(false);
	}
	window.searchCallback.findListener(findMatches.length > 0 ? findIndex : 0, findMatches.length);
}

function search(words) {
	reset();
	findMatches = markWords(words, FIND_CLASS, 'background-color:#FFE28C');
	showMatch();
}

function next() {
	if (findMatches.length > 0) {
		findIndex = (findIndex + 1) % findMatches.length;
	}
	showMatch();
}

function last() {
	if (findMatches.length > 0) {
		findIndex = (findIndex + findMatches.length - 1) % findMatches.length;
	}
	showMatch();
}

/* Ends a find: the matches lose their marks. */
function reset() {
	unmarkWords(FIND_CLASS);
	findMatches = [];
	findIndex = 0;
}

function highLight(words) {
	markWords(words, HIGHLIGHT_CLASS, 'background-color:#FFFF00');
}

function clearHighLight() {
	unmarkWords(HIGHLIGHT_CLASS);
}
