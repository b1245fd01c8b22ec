/*
 * Shows a full-screen list of choices and returns the user's pick to the calling activity through
 * setResult. Choices arrive either as a serialized list of CommonSpinnerItem rows or as a title
 * list plus preselected positions. readIntentExtras turns either form into one items list, which
 * this activity and SpinnerListAdapter share and both change through isChecked. In single mode a
 * tap checks one row and finishes at once with its position. In multi mode taps toggle rows, and
 * the checked positions are returned when the user leaves by back or the left title button.
 */
package com.mm.android.easy4ip.share.views.spinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

public class CommonSpinnerActivity extends BaseActivity {

    public static final String EXTRA_ITEM_SELECTED_IDS = "item_selected_ids";
    public static final String EXTRA_ITEM_TITLES = "item_titles";

    public static final String EXTRA_EVENT_ID = "eventId";

    public static final String EXTRA_INT_EVENT_ID = "int_eventID";

    public static final String EXTRA_IS_MUT_SELECT = "isMutSelect";
    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_TITLE = "title";

    private SpinnerListAdapter adapter;
    private ArrayList<CommonSpinnerItem> items;
    private boolean multiSelect;
    private String title;
    /**
     * Position of the checked row in single mode. It is returned even on cancel, so the caller
     * gets back the preselected position.
     */
    private int selectedIndex;
    /**
     * Holds list positions, not CommonSpinnerItem.id values; for rows built from titles the two
     * are equal.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    private String eventId;
    private int intEventId;

    /**
     * Under EXTRA_ITEM_SELECTED_IDS this puts a single int position, while the multi variant puts
     * a list under the same key.
     */
    private void finishWithSingleResult(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ITEM_SELECTED_IDS, selectedIndex);
        bundle.putString(EXTRA_EVENT_ID, eventId);
        bundle.putInt(EXTRA_INT_EVENT_ID, intEventId);
        intent.putExtras(bundle);
        setResult(resultCode, intent);

        finish();
        // Runs after finish so the closing screen plays the back-slide animation.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void finishWithMultiResult(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(EXTRA_ITEM_SELECTED_IDS, selectedIds);
        bundle.putString(EXTRA_EVENT_ID, eventId);
        bundle.putInt(EXTRA_INT_EVENT_ID, intEventId);
        intent.putExtras(bundle);
        setResult(resultCode, intent);

        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        multiSelect = getIntent().getBooleanExtra(EXTRA_IS_MUT_SELECT, false);
        // A restored adapter's rows keep the choices made before the screen was recreated.
        items = (ArrayList<CommonSpinnerItem>) (adapter != null ? adapter.getItems() : getIntent().getSerializableExtra(EXTRA_ITEMS));
        title = getIntent().getStringExtra(EXTRA_TITLE);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        intEventId = getIntent().getIntExtra(EXTRA_INT_EVENT_ID, 0);
        // When no rows were passed in, the rows are built from titles; e.g. titles [A, B, C] with
        // preselected [2] check only C, and selectedIndex becomes 2.
        if (items == null || items.size() <= 0) {
            // No items passed: build them from the title list and the preselected ids
            selectedIds = getIntent().getIntegerArrayListExtra(EXTRA_ITEM_SELECTED_IDS);
            ArrayList<String> titles = getIntent().getStringArrayListExtra(
                    EXTRA_ITEM_TITLES);
            items = new ArrayList<CommonSpinnerItem>();
            for (int i = 0; i < titles.size(); i++) {
                CommonSpinnerItem item = new CommonSpinnerItem(titles.get(i), i);
                items.add(item);
                if (selectedIds.contains(i)) {
                    item.isChecked = true;
                }
            }
            // In this branch selectedIds keeps the intent's list even in multi mode, instead of
            // being recomputed from the rows.
            selectedIndex = getSelectedIndex();
        } else {
            if (multiSelect) {
                selectedIds = getSelectedIds();
            } else {
                selectedIndex = getSelectedIndex();
            }
        }
        // The new adapter wraps the same list object, so after a restore the rows saved in the
        // bundle are shown.
        adapter = new SpinnerListAdapter(items, this);
    }

    private void initListView() {
        initTitleBar();

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multiSelect) {
                    CommonSpinnerItem item = (CommonSpinnerItem) adapter.getItem(position);
                    if (item.isChecked) {
                        item.isChecked = false;
                        // Integer.valueOf makes remove match by value; remove(int) would drop
                        // whatever element sits at that index.
                        selectedIds.remove(Integer.valueOf(position));
                    } else {
                        item.isChecked = true;
                        // Positions are appended in tap order, so the returned list need not be
                        // sorted.
                        selectedIds.add(position);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Unchecks every other row so only the tapped one is checked, then returns
                    // straight away with RESULT_OK.
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        ((CommonSpinnerItem) adapter.getItem(i)).isChecked = (i == position);
                    }
                    selectedIndex = position;
                    finishWithSingleResult(RESULT_OK);
                }
            }
        });
    }

    private void initTitleBar() {
        View titleBar = findViewById(R.id.title_layout);
        TextView titleView = (TextView) titleBar.findViewById(R.id.title_center);
        titleView.setText(title);

        Button leftButton = (Button) titleBar.findViewById(R.id.title_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving counts as confirming in multi mode, but as cancelling in single mode.
                if (multiSelect) {
                    finishWithMultiResult(RESULT_OK);
                } else {
                    finishWithSingleResult(RESULT_CANCELED);
                }
            }
        });

        Button rightButton = (Button) titleBar.findViewById(R.id.title_right);
        // There is no confirm button; in multi mode the selection is sent when the user leaves.
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Recomputes the positions from the rows' isChecked flags in ascending order. The local list
     * hides the field of the same name.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked) {
                selectedIds.add(i);
            }
        }

        return selectedIds;
    }

    /**
     * The last checked row wins, and the result is 0 when none is checked; e.g. with rows 1 and 3
     * checked it returns 3.
     */
    public int getSelectedIndex() {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked) {
                index = i;
            }
        }

        return index;
    }

    @Override
    public void onBackPressed() {
        if (multiSelect) {
            finishWithMultiResult(RESULT_OK);
        } else {
            finishWithSingleResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before readIntentExtras, which takes its rows from an existing adapter.
        if (savedInstanceState != null) {
            adapter = new SpinnerListAdapter(savedInstanceState, this);
        }

        setContentView(R.layout.spinner_list_layout);

        readIntentExtras();

        initListView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is always set by now, because readIntentExtras assigns it during onCreate.
        adapter.saveState(outState);
    }
}
