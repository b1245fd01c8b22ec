/*
 * A download status widget built from an inflated layout: a central state area (icon and text), a
 * cancel icon, a waiting/downloading label, a progress bar out of 100 and a size label. Each
 * public show or restore method sets currentState and redraws the central area through
 * setCenterStateByStateId, then resets or refreshes the progress and size text. updateProgress and
 * resetProgress change the bar only while centerStateIcon is not shown. Clicks on the central area
 * go to the listener according to currentState, and the cancel icon reports onCancelClicked
 * whenever a listener is set.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.playmodule.R;

import java.text.DecimalFormat;

public class DownloadProgressBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Null until setDownloadProgressBarListener is called, and onClick ignores every click while
	 * it is null.
	 */
	private DownloadProgressBarListener listener;

	private ImageView centerStateIcon;
	private TextView centerStateText;
	private ImageView cancelIcon;
	private TextView waitingText;
	private ProgressBar progressBar;
	private TextView sizeText;
	private RelativeLayout centerStateLayout;
	/**
	 * Two fixed decimals, so a size of exactly 5 MB renders as "5.00".
	 */
	private DecimalFormat sizeFormat = new DecimalFormat("0.00");
	
	/**
	 * State ids compared by setCenterStateByStateId and onClick; currentState also becomes the
	 * icon's image level, so these values 0 to 4 double as drawable levels.
	 */
	private static int STATE_RECORD = 0;
	private static int STATE_FINISHED = 1;
	private static int STATE_ERROR = 2;
	private static int STATE_KEY_ERROR = 3;
	private static int STATE_STOPPED = 4;
	
	/**
	 * Set to STATE_RECORD again in initViews; every show or restore method assigns it before
	 * redrawing.
	 */
	private int currentState = 0;
	
	/**
	 * Byte count shown as the second figure of the size label, kept so later state changes can
	 * redraw the label through resetProgress.
	 */
	private long downloadedSize = 0;
	

	public DownloadProgressBar(Context context) {
		this(context, null);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating into this view must come before initViews, because its findViewById lookups
		// read the inflated children.
		LayoutInflater.from(context).inflate(R.layout.play_module_download_progress_bar, this);
		initViews();
		initListeners();
	}
	
	/**
	 * Both byte counts are divided by 1024 twice to get megabytes, with downloadSize written
	 * first: 5242880 and 1048576 give "5.00MB/1.00MB".
	 */
	private void updateSizeText(long downloadSize, long downloadedSize) {
		StringBuilder builder = new StringBuilder();
		String downloadText = sizeFormat.format(downloadSize / 1024.0 / 1024.0);
		String downloadedText = sizeFormat.format(downloadedSize / 1024.0 / 1024.0);
		builder.append(downloadText).append("MB/").append(downloadedText).append("MB");
		sizeText.setText(builder.toString());
	}
	
	/**
	 * initial Views.
	 */
	private void initViews() {
		centerStateLayout = (RelativeLayout) findViewById(R.id.rl_center_state);
		centerStateIcon = (ImageView) findViewById(R.id.iv_center_state);
		centerStateText = (TextView) findViewById(R.id.tv_center_state);
		cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
		waitingText = (TextView) findViewById(R.id.tv_waiting);
		progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		sizeText = (TextView) findViewById(R.id.tv_size);
		
		//初始状态
		currentState = STATE_RECORD;
		setCenterStateByStateId(currentState);
		
		// The bar holds a percentage, and updateProgress multiplies a 0 to 1 fraction by 100 to
		// fit this maximum.
		progressBar.setMax(100);
	}

	/**
	 * initial listeners.
	 */
	private void initListeners() {
		centerStateLayout.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
	}
	
	/**
	 * The icon level comes from currentState, which every caller assigns to stateId just before
	 * the call. STATE_STOPPED hides the whole central layout and sets no text color. An unknown id
	 * changes only the icon level and text visibility. The text visibility always follows the
	 * environment flag, whatever the state.
	 */
	private void setCenterStateByStateId(int stateId) {
		boolean hideStateText = AppEnvironment.getInstance().isStateTextHidden();
		
		centerStateIcon.setImageLevel(currentState);
		
		if(stateId == STATE_RECORD) {
			centerStateLayout.setVisibility(VISIBLE);
			centerStateText.setText(R.string.play_module_download_record);
			centerStateText.setTextColor(getResources().getColor(R.color.play_module_record_color_595a66));
		} else if(stateId == STATE_FINISHED) {
			centerStateLayout.setVisibility(VISIBLE);
			centerStateText.setText(R.string.play_module_download_finished);
			centerStateText.setTextColor(getResources().getColor(R.color.play_module_common_color_blue));
		} else if(stateId == STATE_ERROR) {
			centerStateLayout.setVisibility(VISIBLE);
			centerStateText.setText(R.string.play_module_download_error);
			centerStateText.setTextColor(getResources().getColor(R.color.play_module_common_text_color_red));
		} else if(stateId == STATE_KEY_ERROR) {
			centerStateLayout.setVisibility(VISIBLE);
			centerStateText.setText(R.string.play_module_download_key_error);
			centerStateText.setTextColor(getResources().getColor(R.color.play_module_common_text_color_red));
		} else if(stateId == STATE_STOPPED) {
			centerStateLayout.setVisibility(GONE);
			centerStateText.setText(R.string.play_module_download_record);
		}
		
		if(hideStateText) {
			centerStateText.setVisibility(GONE);
		} else {
			centerStateText.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * show download text.
	 */
	public void showDownloadingText() {
		waitingText.setText(R.string.play_module_downloading_record);
	}
	
	/**
	 * show stopped progress.
	 * @param downloadSize
	 */
	public void showStoppedState(long downloadSize) {
		// Hides the central area, shows the waiting label and zeroes the bar; the parameter is
		// stored as the downloaded size, and the first figure of the size label becomes 0.
		currentState = STATE_STOPPED;
		setCenterStateByStateId(currentState);
		
		showWaitingText();
		resetSizeDisplay(downloadSize);
	}
	
	/**
	 * Does nothing while centerStateIcon.isShown() is true, which is when the icon and all its
	 * ancestors are visible and attached. A progress of 0.5 sets the bar to 50. Any value above
	 * 0.0001 counts as downloading, so 0 or a tiny residue shows the waiting label. The size label
	 * reuses the stored downloadedSize, not a parameter.
	 */
	public void updateProgress(long downloadSize, float downloadProgress) {
		if(!centerStateIcon.isShown()) {
			progressBar.setProgress((int) (downloadProgress * 100));
			updateSizeText(downloadSize, downloadedSize);
			if(downloadProgress - 0.0f > 0.0001) {
				//downloading
				showDownloadingText();
			} else {
				//waiting for download
				showWaitingText();
			}
		}
	}
	
	/**
	 * restore download progress.
	 * @param downloadSize
	 * @param downloadProgress
	 * @param downloadedSize
	 */
	public void restoreProgress(long downloadSize, float downloadProgress, long downloadedSize){
		// The stopped state hides the central layout before updateProgress runs its isShown check.
		currentState = STATE_STOPPED;
		setCenterStateByStateId(currentState);
		
		// The label is picked here as well, so it is right even if updateProgress skips its work.
		if(downloadProgress - 0.0f > 0.0001) {
			showDownloadingText();
		} else {
			showWaitingText();
		}
		
		// Must be stored before updateProgress, because updateSizeText reads this field rather
		// than a parameter.
		this.downloadedSize = downloadedSize;
		updateProgress(downloadSize, downloadProgress);
	}
	
	/**
	 * show waiting download state.
	 */
	public void showWaitingText() {
		waitingText.setText(R.string.play_module_waiting_download);
	}

	/**
	 * reset download progress.
	 * @param downloadedSize 
	 */
	public void resetProgress(long downloadedSize) {
		// Same visibility guard as updateProgress. When it passes, the bar goes to 0, the size
		// label reads "0.00MB/…" and the waiting label is shown.
		if(!centerStateIcon.isShown()) {
			progressBar.setProgress(0);
			this.downloadedSize = downloadedSize;
			updateSizeText(0, this.downloadedSize);
			waitingText.setText(R.string.play_module_waiting_download);
		}
	}
	
	/**
	 * show download again record state.
	 */
	public void showRecordState(){
		currentState = STATE_RECORD;
		setCenterStateByStateId(currentState);
		// Passes the field back in, so the stored size stays the same and only the bar, size text
		// and label are reset, and only when the icon is hidden.
		resetProgress(downloadedSize);
	}
	
	/**
	 * reset size display.
	 * @param downloadedSize
	 */
	public void resetSizeDisplay(long downloadedSize) {
		// Unlike resetProgress, this has no visibility guard and leaves the waiting label
		// unchanged.
		progressBar.setProgress(0);
		this.downloadedSize = downloadedSize;
		updateSizeText(0, this.downloadedSize);
	}
	
	/**
	 * show error state.
	 */
	public void showErrorState(){
		currentState = STATE_ERROR;
		setCenterStateByStateId(currentState);
		resetProgress(downloadedSize);
	}
	
	/**
	 * show secretkey error.
	 */
	public void showKeyErrorState(){
		currentState = STATE_KEY_ERROR;
		setCenterStateByStateId(currentState);
		resetProgress(downloadedSize); 
	}
	
	/**
	 * show finished state.
	 */
	public void showFinishedState() {
		currentState = STATE_FINISHED;
		setCenterStateByStateId(currentState);
		resetProgress(downloadedSize);
	}
	
	/**
	 * show error again state.
	 */
	public void showErrorStateAgain(){
		currentState = STATE_ERROR;
		setCenterStateByStateId(currentState);
		resetProgress(downloadedSize); 
	}
	
	@Override
	public void onClick(View v) {
		if(listener != null) {
			int clickId = v.getId();
			// In STATE_FINISHED or STATE_STOPPED a tap on the central area reaches no callback.
			if(clickId == R.id.rl_center_state) {//点击中央区域
				if(currentState == STATE_RECORD) {
					//download record
					listener.onRecordClicked();
				} else if(currentState == STATE_ERROR) {
					//error
					listener.onRetryClicked();
				} else if(currentState == STATE_KEY_ERROR) {
					listener.onKeyErrorClicked();
				}
			} else if(clickId == R.id.iv_cancel) {
				//cancel current download
				listener.onCancelClicked();
			}
		}
	}
	
	/**
	 * set download progress bar listener.
	 * @param listener
	 */
	public void setDownloadProgressBarListener(DownloadProgressBarListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passes the flag down so the two clickable children stop delivering clicks to onClick
		// while the bar is disabled.
		centerStateLayout.setEnabled(enabled);
		cancelIcon.setEnabled(enabled);
	}
	
	/**
	 * Listener interface.
	 *
	 */
	public interface DownloadProgressBarListener {
		
		/**
		 * click download again.
		 */
		void onRecordClicked();
		
		/**
		 * click retry.
		 */
		void onRetryClicked();
		
		/**
		 * click cancel.
		 */
		void onCancelClicked();
		
		/**
		 * click key error.
		 */
		void onKeyErrorClicked();
	}
}
