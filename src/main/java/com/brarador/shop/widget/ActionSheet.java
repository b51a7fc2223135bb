/*
 * Builds a dialog in code and anchors it to the bottom of the screen: a vertical panel whose last
 * child is always the cancel button, with item buttons inserted above it in call order. Every
 * button's click comes to onClick, which tells cancel from the items by identity and reports an
 * item by the index stored in its tag. setItemClickListener must be called before any click, since
 * onClick calls the listener directly.
 */
package com.brarador.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出菜单：若干选项和一个取消按钮
 */
public class ActionSheet extends Dialog implements View.OnClickListener {
    private final LinearLayout panel;
    private final Button cancelButton;
    private MenuItemClickListener itemClickListener;

    public ActionSheet(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        cancelButton = new Button(context);
        cancelButton.setOnClickListener(this);
        panel.addView(cancelButton);
        setContentView(panel);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setCancelButtonTitle(String title) {
        cancelButton.setText(title);
    }

    public void addItems(String... titles) {
        for (String title : titles) {
            Button item = new Button(getContext());
            item.setText(title);
            // The tag is the item's index among the items: with only the cancel button present the
            // count is 1, so the first item gets 0, the next 1, and so on across calls.
            item.setTag(panel.getChildCount() - 1);
            item.setOnClickListener(this);
            // Inserting at count minus 1 puts the item just before the cancel button, which keeps
            // cancel last.
            panel.addView(item, panel.getChildCount() - 1);
        }
    }

    public void setItemClickListener(MenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void showMenu() {
        show();
    }

    public void dismissMenu() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Cancel notifies the listener and then closes the sheet; item clicks leave it open
            // for the listener to dismiss.
            itemClickListener.onCancelButtonClick();
            dismiss();
        } else {
            itemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);

        void onCancelButtonClick();
    }
}
