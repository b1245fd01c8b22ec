package com.mm.android.playmodule.liveplaybackmix.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.playmodule.R;

/**
 * Asks for a new name (argument DEFAULT_NAME is the current one). Confirm hands the confirm
 * view, tagged with the trimmed text, to the listener, which closes the dialog when it accepts.
 */
public class NameInputDialog extends DialogFragment {
    private View.OnClickListener confirmListener;

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.play_module_dialog_name_input, container, false);
        final EditText name = (EditText) v.findViewById(R.id.et_name);
        if (getArguments() != null) {
            name.setText(getArguments().getString("DEFAULT_NAME"));
        }
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(name.getText().toString().trim());
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
        return v;
    }
}
