/*
 * Shows a text hint in a dialog near the top of the screen, centred horizontally. The constructor
 * builds and places the dialog once; ShowDialog sets the text and toggles visibility, and tapping
 * the text closes it.
 */
package com.zentezo.baicaibang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.utils.ScreenSize;

public class HintDialogView implements OnClickListener{
    private Dialog dialog;
    private TextView tv_hint;

    public HintDialogView(Context context){
        dialog = new Dialog(context,R.style.hintdialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hintdialog_layout,null);
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_hint.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // With TOP gravity, y is the offset down from the top edge; 156 dp is converted to pixels.
        lp.y = ScreenSize.dip2px(context, 156);
        lp.x =0;
        dialogWindow.setAttributes(lp);
    }

    public void ShowDialog(String hint){
        tv_hint.setText(hint);
        // A call while the dialog is open closes it instead of showing the new text, so calls
        // alternate between show and hide.
        if (dialog.isShowing()){
            dialog.dismiss();
        }else{
            dialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
