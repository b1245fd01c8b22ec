/*
 * Asks the user for a device password during playback and reports the outcome to a
 * PasswordResultListener. The device serial and cloud video verifier come from the arguments in
 * onCreate; confirming runs a VerifyPasswordTask with them, the typed password and the
 * PasswordTextWatcher built around this dialog, and the result arrives in onVerifyResult. Success,
 * a wrong password, the cancel button and the back key each report to the listener, if one is set,
 * and dismiss the dialog; dismissal resets the activity window's alpha to 1.
 */
package com.mm.android.easy4ip.devices.play.playdevice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.common.inject.BindView;
import com.mm.android.common.inject.OnClick;
import com.mm.android.common.inject.ViewInjector;
import com.mm.android.easy4ip.devices.play.presenter.PasswordTextWatcher;
import com.mm.android.easy4ip.devices.play.view.PasswordDialogView;
import com.mm.android.easy4ip.devices.play.view.PasswordResultListener;
import com.mm.android.logic.buss.verify.VerifyPasswordTask;
import com.mm.android.qcw1000.R;

import java.util.concurrent.Executors;

public class PlayPasswordDialog extends DialogFragment implements DialogInterface.OnKeyListener, PasswordDialogView {
  @BindView(R.id.pwd_check_dialog)
  private View checkDialogView;
  @BindView(R.id.pwd_edit)
  private EditText pwdEdit;
  @BindView(R.id.pwd_confirm_btn)
  private View confirmButton;
  @BindView(R.id.pwd_show)
  private ImageView pwdShowToggle;
  @BindView(R.id.pwd_cancel_btn)
  private View cancelButton;
  @BindView(R.id.pwd_tips)
  private TextView tipsText;
  @BindView(R.id.clear_btn)
  private ImageView clearButton;
  @BindView(R.id.pwd_progressbar)
  private ProgressBar progressBar;
  /**
   * Created in onCreate with this dialog as its view, attached to the edit box in onViewCreated
   * and handed to each verification task.
   */
  private PasswordTextWatcher textWatcher;
  private PasswordResultListener resultListener;
  private String deviceSn;
  private String cloudVideoVerifier;
  
  @OnClick(2131756761)
  private void confirmPassword(View view) {
    // Shows the spinner and hides the clear button until onVerifyResult restores it; each tap runs
    // its own task on a new cached thread pool.
    progressBar.setVisibility(0);
    setClearButtonVisible(false);
    String password = pwdEdit.getText().toString();
    new VerifyPasswordTask(deviceSn, textWatcher, cloudVideoVerifier, password).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
  }
  
  @Override
  public void clearPassword() {
    pwdEdit.setText("");
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 1 is STYLE_NO_TITLE with the default theme; arguments are read here so the watcher exists
    // before onViewCreated attaches it.
    setStyle(1, 0);
    initArguments();
  }
  
  private void initArguments() {
    textWatcher = new PasswordTextWatcher(this);
    Bundle bundle = getArguments();
    if (bundle != null) {
      deviceSn = bundle.getString("devSN");
      cloudVideoVerifier = bundle.getString("cloudVideoVerifier");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Outside touches cannot close the dialog, and the key listener catches back, so those closes
    // go through paths that report a result.
    getDialog().setCanceledOnTouchOutside(false);
    View view = inflater.inflate(R.layout.playback_dialog_layout, null);
    // Binds the annotated fields and click handlers; onViewCreated uses pwdEdit, so binding has to
    // happen here first.
    ViewInjector.inject(this, view);
    getDialog().setOnKeyListener(this);
    
    return view;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    pwdEdit.addTextChangedListener(textWatcher);
  }

  public void setWindowAlpha(float value)
  {
    if (getActivity() != null) {
      WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
      localLayoutParams.alpha = value;
      getActivity().getWindow().setAttributes(localLayoutParams);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    setWindowAlpha(1.0F);
    super.onDismiss(dialog);
  }
  
  @Override
  public void onVerifyResult(int verifyState, String cloud_video_verifier, String device_verifier)
  {
    // Results arriving after the dialog has left its activity are ignored and it stays open. State
    // 0 is success and passes both verifiers on; any other state shows a short toast and reports
    // failure with nulls.
    if (getActivity() != null) {
      progressBar.setVisibility(8);
      setClearButtonVisible(true);
      if (verifyState == 0) {
        if (resultListener != null) {
          resultListener.onResult(true, cloud_video_verifier, device_verifier);
        }
        dismiss();
      } else {
        Toast.makeText(getActivity(), getString(R.string.playback_pwd_error_try_again), 0).show();
        if (resultListener != null) {
          resultListener.onResult(false, null, null);
        }
        dismiss();
      }
    }
  }
  
  @OnClick(2131756760)
  public void onCancelClick(View v) {
    progressBar.setVisibility(8);
    if (resultListener != null) {
      resultListener.onResult(false, null, null);
    }
    dismiss();
  }
  
  @OnClick(2131756757)
  public void onClearClick(View v) {
    clearPassword();
    setClearButtonVisible(false);
  }
  
  @OnClick(2131756755)
  private void togglePasswordVisibility(View v) {
    if (pwdShowToggle.isSelected()) {
      pwdShowToggle.setSelected(false);
      pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    else{
      pwdShowToggle.setSelected(true);
      pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
    // Swapping the transformation method moves the caret, so it is put back at the end of the
    // text.
    pwdEdit.setSelection(pwdEdit.getText().length());
  }
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Back key cancels the verification
    if (keyCode == 4) {
      if (resultListener != null) {
        resultListener.onResult(false, null, null);
      }
      dismiss();
      return true;
    }
    return false;
  }
  
  public void setResultListener(PasswordResultListener listener) {
    resultListener = listener;
  }
  
  @Override
  public void setClearButtonVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    clearButton.setVisibility(visibility);
  }
}
