/*
 * Dialog built in code with a message above a yes button and a no button. The setters return this
 * so calls can chain, and each button setter sets the label and forwards clicks to its listener.
 * Neither button closes the dialog itself, so listeners must dismiss it. A button whose setter is
 * never called has no text and does nothing on click.
 */
package com.brarador.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 询问对话框：一条消息和 确定 / 取消 两个按钮
 */
public class InquiryDialog extends Dialog {
    private final TextView message;
    private final Button yes;
    private final Button no;

    public InquiryDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        yes = new Button(context);
        no = new Button(context);
        layout.addView(message);
        layout.addView(yes);
        layout.addView(no);
        setContentView(layout);
    }

    public InquiryDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public InquiryDialog setYesOnclickListener(String text, onYesOnclickListener listener) {
        yes.setText(text);
        // Each call replaces the button's click handler, so only the last listener given is
        // notified.
        yes.setOnClickListener(v -> listener.onYesClick());
        return this;
    }

    public InquiryDialog setNoOnclickListener(String text, onNoOnclickListener listener) {
        no.setText(text);
        no.setOnClickListener(v -> listener.onNoClick());
        return this;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
