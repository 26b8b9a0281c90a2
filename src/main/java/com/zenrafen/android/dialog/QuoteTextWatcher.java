/*
 * Keeps the quote-link input on a single line. After each edit, if the text contains a newline,
 * every newline is removed and the Editable is rewritten. The rewrite triggers afterTextChanged
 * again, but the new text has no newline, so the recursion stops there. Example: pasting "a\nb"
 * leaves "ab".
 */
package com.zenrafen.android.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class QuoteTextWatcher implements TextWatcher {
    final AddQuoteLinkDialog dialog;

    QuoteTextWatcher(AddQuoteLinkDialog addquotelinkdialog) {
        dialog = addquotelinkdialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String t = editable.toString();
        if (t.contains("\n")) {
            String s = t.replaceAll("\\n", "");
            editable.clear();
            editable.append(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

}
