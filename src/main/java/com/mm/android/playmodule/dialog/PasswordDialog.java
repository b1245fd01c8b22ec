/*
 * Asks the user for a password in a dialog fragment and hands it to a PasswordCallback.
 * onCreateView wires the input, confirm and cancel views. A TextWatcher reformats and caps the
 * text, then enables confirm by length rules that depend on the app-wide long-password mode or on
 * relaxedMode. Confirm shows the spinner and calls onConfirm with requestCode, after which the
 * caller answers with showError, showSuccessTip or dismiss. An error set through setPendingError
 * before the views exist is shown in onActivityCreated, and the window's width and upward offset
 * are reapplied on resume and on configuration change.
 */
package com.mm.android.playmodule.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.PasswordFormatter;
import com.mm.android.mobilecommon.utils.PasswordLengthLimiter;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.playmodule.PlayModuleResources;

@SuppressLint("ValidFragment")
public class PasswordDialog extends BaseDialogFragment {
    /**
     * Confirm threshold in normal mode; with the 6-character length filter this enables confirm
     * only at exactly 6 characters.
     */
    private final int minLength = 6;

    /**
     * Passed back unchanged to onConfirm, so one callback can tell which request a password
     * belongs to.
     */
    private int requestCode;

    private int titleRes;
    private TextView titleView;
    private int subtitleRes;
    private TextView subtitleView;
    private ProgressBar progressBar;
    private TextView cancelView;
    private TextView confirmView;
    private TextView errorView;

    private ClearPasswordEditText passwordInput;

    private PasswordCallback callback;

    /**
     * String resource id of an error to show once the views exist; 0 means none, and both dismiss
     * and onCancel reset it.
     */
    private int pendingError = 0;

    private boolean relaxedMode = false;    // 为true时输入上限为32位

    /**
     * 监听输入框内变化 设定按钮可用状态
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            // The watcher removes itself around the limiter, which is given passwordInput, so text
            // written back into the field does not re-enter this method.
            passwordInput.removeTextChangedListener(watcher);
            String format = isRelaxedMode() ? PasswordFormatter.formatPassword(arg0.toString())
                : PasswordFormatter.filterPassword(arg0.toString());
            int limit = isRelaxedMode() ? 32
                : 6;
            PasswordLengthLimiter.limitInput(
                arg0.length(),
                format,
                passwordInput, limit);
            passwordInput.addTextChangedListener(watcher);

            // Reads the text after limiting. Long mode enables confirm for 8 to 32 characters;
            // relaxed mode allows any length up to 32, including empty; otherwise at least
            // minLength is needed. Example: in normal mode 5 characters disable confirm and 6
            // enable it.
            String newPW = passwordInput.getText().toString();
            if (AppEnvironment.getAppProvider().isLongPasswordMode()) {
                ViewUtils.setViewsEnabled(newPW.length() >= 8 && newPW.length() <= 32, confirmView);
            } else if (relaxedMode) {
                ViewUtils.setViewsEnabled(newPW.length() >= 0 && newPW.length() <= 32, confirmView);
            } else {
                ViewUtils.setViewsEnabled(newPW.length() >= minLength, confirmView);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Swaps in a fresh length filter on every edit, sized by isRelaxedMode(), so
            // long-password mode raises the limit to 32 even though onCreateView set it from
            // relaxedMode alone.
            passwordInput.removeTextChangedListener(watcher);
            passwordInput.getFilters()[0] = null;
            passwordInput.setFilters(
                new InputFilter[]{
                    new InputFilter.LengthFilter(
                        isRelaxedMode() ? 32 : 6)});
            passwordInput.addTextChangedListener(watcher);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * No-argument form used when the fragment is recreated; the callback is then null, so the
     * confirm and cancel clicks call nothing.
     */
    public PasswordDialog() {

    }

    public PasswordDialog(PasswordCallback callback, int title, int subtitle) {
        this.callback = callback;
        this.titleRes = title;
        this.subtitleRes = subtitle;
    }

    @SuppressLint("ValidFragment")
    public PasswordDialog(PasswordCallback callback, int title,
                          int subtitle, int requestCode) {
        this.callback = callback;
        this.titleRes = title;
        this.subtitleRes = subtitle;
        this.requestCode = requestCode;
    }

    /**
     * Lifts the window by density * 100 / 3 pixels, e.g. 100px at density 3. It sets the width to
     * the screen's short side in portrait and any unknown orientation, and to the long side in
     * landscape. It does nothing while the activity is missing or finishing, or when the dialog
     * has no window.
     */
    private void updateWindowLayout() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams lParams = null;
        try {
            lParams = getDialog().getWindow().getAttributes();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (lParams != null) {
            lParams.y = -(int) (DensityUtils.getDensity((Context) getActivity()) * 100f / 3f);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lParams.width = DensityUtils.getShortSide(getActivity());
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lParams.width = DensityUtils.getLongSide(getActivity());
            } else {
                lParams.width = DensityUtils.getShortSide(getActivity());
            }

            getDialog().getWindow().setAttributes(lParams);
        }
    }

    /**
     * Either flag switches on the 32-character limit and formatPassword, so the app-wide long mode
     * overrides relaxedMode being false.
     */
    private boolean isRelaxedMode() {
        return relaxedMode || AppEnvironment.getAppProvider().isLongPasswordMode();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Changing the mode closes the dialog if it is shown. The new limits take effect when the view
     * is next created.
     */
    public void setRelaxedMode(boolean relaxedMode) {
        // Dismisses only when the mode really changes and the fragment is added; the flag is
        // stored afterwards either way.
        if (relaxedMode != this.relaxedMode && isAdded()) {
            // 模式变化时关闭Dialog
            dismiss();
        }

        this.relaxedMode = relaxedMode;
    }

    /**
     * Returns an empty string before the view is created and after dismiss has dropped the input
     * field.
     */
    public String getPassword() {
        if (passwordInput != null) {
            return passwordInput.getText().toString();
        }
        return "";
    }

    public void clearInput() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    public void setPendingError(int errResId) {
        pendingError = errResId;
    }

    /**
     * Hides the error and disables confirm while a confirm is in progress; it does nothing unless
     * the fragment is visible.
     */
    public void showLoading() {
        if (isVisible()) {
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            confirmView.setEnabled(false);
            errorView.setText(null);
        }
    }

    /**
     * Re-enables confirm after a failed attempt. A 0 id hides the error as INVISIBLE, keeping its
     * space, while showLoading uses GONE.
     */
    public void showError(int errResId) {
        if (isVisible()) {
            progressBar.setVisibility(View.GONE);
            confirmView.setEnabled(true);
            if (errResId != 0) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(errorView.getResources().getString(errResId));
            } else {
                errorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clearInput();
        pendingError = 0;
        progressBar = null;
        passwordInput = null;
    }

    /**
     * 显示错误信息
     */
    public void showErrorTip() {
        if (isVisible()) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /** Tells the user the key was accepted; a toast, as the dialog closes right after. */
    public void showSuccessTip() {
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), com.mm.android.playmodule.R.string.play_module_common_password_right, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void setTitle(int titleID) {
        // Does nothing for 0 or before the view exists; a title wanted at creation goes through
        // the constructor's titleRes instead.
        if (titleID != 0 && titleView != null) {
            titleView.setText(titleView.getResources().getString(titleID));
        }
    }

    public void setSubtitle(int subtitleID) {
        if (subtitleID != 0 && subtitleView != null) {
            subtitleView.setText(subtitleView.getResources().getString(subtitleID));
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        // Needs the input field for its window token, so it does nothing after dismiss.
        if (getActivity() != null && passwordInput != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // errorView is assigned in onCreateView, which runs before this callback, so a pending
        // error can be shown here.
        if (pendingError != 0) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorView.getResources().getString(pendingError));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling through back or an outside touch clears the text and pending error before the
        // superclass handles the cancel.
        clearInput();
        pendingError = 0;
        super.onCancel(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateWindowLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, PlayModuleResources.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(PlayModuleResources.layout.play_module_dialog_check_play_video_password, container,
                false);

        // 获得密码输入提示文本框
        titleView = (TextView) v.findViewById(PlayModuleResources.id.title);
        if (titleRes != 0) {
            titleView.setText(titleView.getResources().getString(titleRes));
        }
        // 密码小标题
        subtitleView = (TextView) v.findViewById(PlayModuleResources.id.title1);
        if (subtitleRes != 0) {
            subtitleView.setText(subtitleView.getResources().getString(subtitleRes));
        }

        progressBar = (ProgressBar) v.findViewById(PlayModuleResources.id.waiting_progressbar);
        // 取消按钮
        cancelView = (TextView) v.findViewById(PlayModuleResources.id.tv_cancel);
        // 确认按钮
        confirmView = (TextView) v.findViewById(PlayModuleResources.id.tv_confirm);
        errorView = (TextView) v.findViewById(PlayModuleResources.id.tv_error_tip);
        // 密码输入框
        passwordInput = (ClearPasswordEditText) v.findViewById(PlayModuleResources.id.et_input_psw);
        // Sets the starting confirm state for empty input: disabled in long mode until 8
        // characters, enabled in relaxed mode, and disabled otherwise until 6.
        if (AppEnvironment.getAppProvider().isLongPasswordMode()) {
            ViewUtils.setViewsEnabled( false, confirmView);
        } else {
            ViewUtils.setViewsEnabled( relaxedMode, confirmView);
        }

        passwordInput.addTextChangedListener(watcher);
        // The first limit comes from relaxedMode only; the watcher's beforeTextChanged replaces it
        // on the first edit.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                relaxedMode ? 32 : 6
        )});
        passwordInput.setCopyAble(false);

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel clears the field, hides the keyboard and tells the callback, but does not
                // dismiss; closing is left to the caller.
                passwordInput.setText("");
                hideKeyboard();
                if (callback != null) {
                    callback.onCancel2();
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stays disabled after this until the caller calls showError or closes the
                // dialog.
                showLoading();
                if (callback != null) {
                    callback.onConfirm(requestCode, getPassword());
                }

            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            errorView.setText("");
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWindowLayout();
    }

    public interface PasswordCallback {
        void onConfirm(int requestCode, String password);

        void onCancel2();
    }
}
