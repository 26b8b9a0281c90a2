/*
 * Bottom-anchored dialog as wide as the screen that lists rows from items and reports the chosen
 * one. Each row is an Object array: index 0 is the label, and the string form of index 1 is parsed
 * as an int and passed to listener.onSelected. An optional index 2 holds a colour resource id used
 * by SheetAdapter. Views and the adapter are created in onCreate, so items must be set before the
 * dialog is first shown. Tapping a row or the cancel button dismisses the dialog.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrafen.android.R;

import java.util.List;

public class ActionSheet extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected List<Object[]> items;
    ListView listView;
    TextView cancelButton;

    protected BaseDialog.OnActionSheetSelected listener;

    public ActionSheet(Context context) {
        super(context, R.style.Dialog_No_Title);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        setOwnerActivity((Activity) context);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Window window = getWindow();
        // 这里可以设置dialog显示的位置
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // The width comes from the display metrics, so the sheet spans the whole screen width at
        // the bottom.
        attributes.width = displayMetrics.widthPixels;
        window.setAttributes(attributes);
    }

    public ActionSheet(Context context, List<Object[]> items,
            BaseDialog.OnActionSheetSelected listener) {
        this(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Every click on a view with this listener dismisses the dialog; the cancel case adds
        // nothing of its own.
        switch (view.getId()) {
        case R.id.action_sheet_btn_cancel:
            break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_sheet_dialog);

        listView = (ListView) findViewById(R.id.action_sheet_list_item);
        listView.setOnItemClickListener(this);
        cancelButton = (TextView) findViewById(R.id.action_sheet_btn_cancel);
        cancelButton.setOnClickListener(this);

        SheetAdapter adapter = new SheetAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The dialog is dismissed before the listener is notified. Example: a row {"Delete", "2"}
        // calls onSelected(2); a non-integer index 1 throws NumberFormatException after the
        // dismissal.
        dismiss();
        Object[] row = (Object[]) parent.getAdapter().getItem(position);
        if (listener != null)
            listener.onSelected(Integer.parseInt(row[1].toString()));
    }
}
