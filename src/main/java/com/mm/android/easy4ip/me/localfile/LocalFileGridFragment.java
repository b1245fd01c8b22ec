/*
 * Shows local files in a sticky-header grid and manages a multi-select mode driven by three
 * buttons and a file action bar. A subclass must call bindAdapter before onCreate, or onCreate
 * throws. onCreateView then connects the adapter, click and scroll listeners, and the action bar
 * to the grid. A tap toggles an item while in select mode and otherwise hands the position to the
 * subclass's onItemOpen. Each selection change goes from the adapter to the action bar's button
 * state and to the subclass hook onSelectionStateChanged.
 */
package com.mm.android.easy4ip.me.localfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.mm.android.StickyGridHeadersGridView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.baseclass.ScrollUtils;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.me.localfile.adapter.LocalFileAdapter;
import com.mm.android.easy4ip.me.localfile.ui.ConfirmDialog;
import com.mm.android.easy4ip.me.localfile.ui.FileActionBar;
import com.mm.android.logic.buss.file.FileManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

public abstract class LocalFileGridFragment extends BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
        , LocalFileAdapter.SelectionChangeListener, FileActionBar.ActionBarListener  {
    protected View rootView;
    protected StickyGridHeadersGridView gridView;

    protected ArrayList<String> filePaths;
    protected LocalFileAdapter adapter;
    protected SelectionListener selectionListener;

    /**
     * Cancelled by resetSelection, so it must be non-null whenever the confirm dialog fires or
     * onPause finds pendingCleanup set.
     */
    protected FileManager fileManager;
    protected ArrayList<String> selectedPaths;

    /**
     * When true, onPause calls resetSelection; resetSelection clears it again.
     */
    protected boolean pendingCleanup = false;

    protected ConfirmDialog confirmDialog;

    protected Button backButton;

    protected Button selectAllButton;

    protected Button manageButton;
    
    protected FileActionBar actionBar;

    /**
     * Called from onItemClick only when the adapter is not in select mode and the tap is not a
     * fast repeat click.
     */
    protected abstract void onItemOpen(int position);

    /**
     * Uses the parent fragment's child manager, so this fragment must be nested inside another
     * fragment. addToBackStack lets Back return to this grid, and commitAllowingStateLoss lets the
     * swap go through even after state has been saved.
     */
    public void showFragment(Fragment childFragment) {
        FragmentManager manager = getParentFragment().getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.settings_localfile_fragmentcontent, childFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    
    private void putPortraitFlag(boolean isPort){
        Bundle bundle=new Bundle();  
        bundle.putBoolean("is_port", isPort);  
    }    
    

    /**
     * Must run before onCreate. Registering this fragment as the adapter's listener is how
     * onEmptyStateChanged reaches the grid.
     */
    protected void bindAdapter(LocalFileAdapter adapter){
        this.adapter = adapter;
        adapter.setSelectionChangeListener(this);
    }

    public void setSelectionListener(SelectionListener listener){
        this.selectionListener = listener;
    }
    
    /**
     * Reads the activity's buttons, so it only works after initButtons has run in onCreateView.
     * The select-all state is cleared first. An empty adapter refuses to enter select mode, but
     * leaving still proceeds.
     */
    public void setSelectionMode(boolean isSelect) {
        if(this.adapter==null){
            return;
        }
        selectAllButton.setSelected(false);
        if (adapter.getCount() == 0 && isSelect) return;
        if (this.actionBar != null ) {
            actionBar.setVisibility(isSelect? View.VISIBLE:View.GONE);
            actionBar.setBtnState(false);
            // The action bar starts disabled, and the subclass is told the selection is empty.
            onSelectionStateChanged(true);
        }
        
        if (this.adapter != null) {
            this.adapter.setSelectMode(isSelect);
        }
        
        if(isSelect){
            this.backButton.setVisibility(View.GONE);
            this.selectAllButton.setVisibility(View.VISIBLE);
            this.manageButton.setBackgroundResource(R.drawable.nav_icon_save);
        } else {
            // Leaving select mode clears every selection through setAllSelected(false) before the
            // normal buttons come back.
            this.setAllSelected(isSelect);
            this.backButton.setVisibility(View.VISIBLE);
            this.selectAllButton.setVisibility(View.GONE);
            this.manageButton.setBackgroundResource(R.drawable.mydevice_alledit_selector);
        }
    }
    
    /**
     * Reached from the dialog's confirm callback and from onPause. Stops pending file work, closes
     * the dialog and drops the cleanup flag.
     */
    protected void resetSelection(){
        this.fileManager.cancel();
        this.confirmDialog.dismiss();
        pendingCleanup = false;
    }
    
    /**
     * Does nothing until both the view and the adapter exist. The final notifyDataSetChanged
     * redraws the grid with the new selection state.
     */
    public void setAllSelected(boolean isSelected) {
        if (actionBar == null || adapter == null) return;
        actionBar.setBtnState(isSelected);
        adapter.selectAll(isSelected);
        onSelectionStateChanged(adapter.isSelectionEmpty());
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The adapter calls this when its data becomes empty or non-empty, hiding or showing the grid
     * to match.
     */
    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        if(isEmpty){
            this.gridView.setVisibility(View.GONE);
        } else {
            this.gridView.setVisibility(View.VISIBLE);
        }
    }
    
    protected abstract void onSelectionStateChanged(boolean isEmpty);

    @Override
    public void onDeleteAction() {
        Analytics.onEvent(getActivity(), "meLocalFileDelete");
    }
    
    /**
     * Returns the adapter's select-mode flag rather than a count of selected items, and returns
     * false with a logged error if there is no adapter. The manage button uses this flag to switch
     * the mode on or off.
     */
    public boolean isAllSelected(){
        boolean result = false;
        if(adapter==null){
            Log.e("GridLocalFragment", "adapter is null");
        }else{
            result = this.adapter.isSelectMode();
        }
        return result;
    }

    @Override
    public void onShareAction() {
        Analytics.onEvent(getActivity(), "meLocalFileShare");
    }

    @Override
    public void onMoreAction() {
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindAdapter must be called between construction and onCreate.
        if(adapter==null){
            throw new RuntimeException("GridLocalFragment should bind Adapter before onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Log.i("info", "onCreateView");
    	// Inflated with a null root, so the layout params on the XML root element are not applied.
    	this.rootView = inflater.inflate(R.layout.localfile_grid_fragment, null);
    	// The buttons are looked up in the activity's views, so the hosting activity layout must
    	// contain those ids.
    	initButtons();

        this.confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                resetSelection();
            }
        });

        this.gridView = (StickyGridHeadersGridView)this.rootView.findViewById(R.id.grid);
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnItemLongClickListener(this);
        this.gridView.setOnScrollListener(this);
        this.gridView.setHeadersIgnorePadding(true);
        // An adapter that starts out empty hides the grid; onEmptyStateChanged shows it again once
        // data arrives.
        if(this.adapter.getCount() == 0){
            this.gridView.setVisibility(View.GONE);
        }

        this.actionBar = (FileActionBar) this.rootView.findViewById(com.facebook.R.id.action_bar);
        this.actionBar.setOnActionBarClickListener(this);
        // Syncs the action bar and the subclass with any selection the adapter already holds, for
        // example when the view is recreated.
        this.actionBar.setBtnState(this.adapter.hasSelection());
        this.onSelectionStateChanged(this.adapter.isSelectionEmpty());
        
        return this.rootView;
    }
    
    @Override
    public void onDestroy() {
        // The action bar exists only if onCreateView ran.
        if (this.actionBar != null) {
            this.actionBar.release();
        }
        super.onDestroy();
    }
    
    protected void initButtons(){
        this.selectAllButton = (Button)getActivity().findViewById(R.id.settings_localfile_selectall);
        this.backButton = (Button)getActivity().findViewById(R.id.settings_localfile_back);
        this.manageButton = (Button)getActivity().findViewById(R.id.settings_localfile_manage);      
		
		// Toggles between selecting all and selecting none. Before each toggle, a tag is stored
		// under the flurryId key.
		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectAllButton.isSelected()) {
                    selectAllButton.setTag(R.id.flurryId, "meLocalFileAllSelect");
					setAllSelected(false);
					selectAllButton.setSelected(false);
				} else {
                    selectAllButton.setTag(R.id.flurryId,"");
					setAllSelected(true);
					selectAllButton.setSelected(true);
				}
			}
		});
        
		manageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Select mode on turns it off, and off turns it on.
                if(isAllSelected()){
                    setSelectionMode(false);
                }else{
                    setSelectionMode(true);
                }
			}
		});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter.isSelectMode()) { // selection mode
            this.adapter.toggleSelection(position);
            this.actionBar.setBtnState(this.adapter.hasSelection());
            this.onSelectionStateChanged(this.adapter.isSelectionEmpty());
            // keep the "select all" button in step with the selection
            if(this.adapter.isAllSelected()){
	            this.setAllSelected(true);
				this.selectAllButton.setSelected(true);
            } else {
				this.selectAllButton.setSelected(false);
            }
        } else if (!ClickUtil.isFastClick()) {
        	onItemOpen(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Acts only when a SelectionListener is set. The listener receives true when select mode
        // is not yet on, and then the pressed item is toggled.
        if(this.selectionListener != null){
            this.selectionListener.onSelectionChanged(!isAllSelected());
            this.adapter.toggleSelection(position);
            this.actionBar.setBtnState(this.adapter.hasSelection());
            onSelectionStateChanged(this.adapter.isSelectionEmpty());
        }
        // Returning true consumes the long press so no item click follows it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.pendingCleanup){
            resetSelection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid on each resume so it reflects changes made while the fragment was away.
        this.adapter.notifyDataSetChanged();

        putPortraitFlag(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses during a fling and resumes when scrolling stops; touch scrolling
        // leaves it as it is.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ScrollUtils.resumeLoading();
                break;
            case SCROLL_STATE_FLING:
                ScrollUtils.pauseLoading();
                break;
            default:
                break;
        }
    }
    
    /**
     * Implemented by the host and fired from onItemLongClick.
     */
    public interface SelectionListener{
        public void onSelectionChanged(boolean isEnter);
    }
}
