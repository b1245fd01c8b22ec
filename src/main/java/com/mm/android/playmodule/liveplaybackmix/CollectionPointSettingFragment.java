/*
 * Shows the list of saved favourite points for one device channel and lets the user rename or
 * delete them. The device serial, channel index and list come from the fragment arguments in
 * onCreate. The list object is shared by the adapter, the rename and delete callbacks,
 * showEmptyView and onDestroy. Every change is sent to the device service first and applied to the
 * local list only when the reply reports success. onDestroy posts the final list in a
 * FavListChangedEvent, and leaving through back or the title's back part finishes the host
 * activity with RESULT_OK.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.NameUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.liveplaybackmix.dialog.CollectionPointNameDialog;
import com.mm.android.playmodule.liveplaybackmix.dialog.NameInputDialog;
import com.mm.android.playmodule.liveplaybackmix.event.FavListChangedEvent;
import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏的视频点列表页面
 */
public class CollectionPointSettingFragment extends BaseFragment implements CommonTitle.TitleClickListener {

    /**
     * Argument key for the serializable ArrayList of FavAdapterItemBean that fills the page.
     */
    public static final String FAV_POINT_LIST_KEY = "fav_point_list";

    public static final String TIMED_CURSE_STATE_KEY = "TIMED_CURSE_STATE";
    public static final String TIMED_CURSE_MODE_KEY = "TIMED_CURSE_MODE";

    private CommonTitle titleBar;
    private ListView listView;

    /**
     * Read from the "DEVICE_SNCODE" and "CHANNEL_INDEX" arguments and sent with every rename and
     * delete request; when a key is absent they stay null and 0.
     */
    private String deviceSnCode;
    private int channelIndex;

    /**
     * The adapter shows this list object itself, so in-place changes (setName, remove, clear)
     * appear after notifyDataSetChanged; the same object is posted on destroy.
     */
    private ArrayList<FavAdapterItemBean> favPointList;
    private CommonAdapter<FavAdapterItemBean> adapter;

    private DisplayImageOptions imageOptions;

    public static CollectionPointSettingFragment newInstance(Bundle bundle) {
        CollectionPointSettingFragment frag = new CollectionPointSettingFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("DEVICE_SNCODE")) {
                deviceSnCode = bundle.getString("DEVICE_SNCODE");
            }

            if (bundle.containsKey("CHANNEL_INDEX")) {
                channelIndex = bundle.getInt("CHANNEL_INDEX");
            }

            // Unchecked cast of the serializable argument; without this key favPointList stays
            // null when the adapter is built below.
            if (bundle.containsKey(FAV_POINT_LIST_KEY)) {
                favPointList = (ArrayList<FavAdapterItemBean>) bundle.getSerializable(FAV_POINT_LIST_KEY);
            }
        }

        // Built only once per fragment instance, so onCreateView can attach the same adapter each
        // time the view is recreated.
        if (adapter == null) {
            adapter = new CommonAdapter<FavAdapterItemBean>(PlayModuleResources.layout.play_module_collection_point_item, favPointList, getActivity()) {
                @Override
                public void bindItemView(ViewHolder viewHolder, final FavAdapterItemBean item, int position, final ViewGroup parent) {
                    ImageView image = (ImageView) viewHolder.findView(PlayModuleResources.id.image);
                    TextView name = (TextView) viewHolder.findView(PlayModuleResources.id.tv_collection_point_name);
                    ImageView edit = (ImageView) viewHolder.findView(PlayModuleResources.id.iv_edit);

                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    // Thumbnail width is two fifths of the screen width, and height is a 16:9
                    // ratio of that plus 10dp; for a 1080px-wide screen, width 432 and height 243
                    // plus dp2px(10).
                    layoutParam.width = image.getContext().getResources().getDisplayMetrics().widthPixels * 2 / 5;
                    layoutParam.height = layoutParam.width * 9 / 16 + DensityUtils.dp2px(image.getContext(), 10.0f);
                    image.setLayoutParams(layoutParam);

                    name.setText(item.getName());
                    // Each row uses the shared cached options and an ImageDecryptLoader built from
                    // the item's own device serial.
                    ImageLoader.getInstance().displayImage(item.getPicUrl(), image, getImageOptions(),
                            new ImageDecryptLoader(ImageDecryptLoader.getKey(item.getDeviceSnCode()), item.getDeviceSnCode()));

                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit icon opens an action dialog whose callbacks cover rename
                            // and delete for this row's item.
                            CollectionPointNameDialog dialog = new CollectionPointNameDialog();
                            dialog.setNameDialogCallback(new CollectionPointNameDialog.NameDialogCallback() {
                                @Override
                                public void onRename() {
                                    // Ignores rapid repeated taps and does nothing once the
                                    // fragment is detached or hidden, since the dialog needs the
                                    // activity's fragment manager.
                                    if (ViewUtils.isFastClick() || getActivity() == null || !isAdded() || !isVisible()) {
                                        return;
                                    }

                                    final NameInputDialog nameInputDialog = new NameInputDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("DEFAULT_NAME", item.getName());
                                    nameInputDialog.setArguments(bundle);
                                    nameInputDialog.setCancelable(false);
                                    nameInputDialog.show(getActivity().getSupportFragmentManager(), this.getClass().getName());

                                    nameInputDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The input dialog passes the typed name in the
                                            // clicked view's tag; an empty name or one already in
                                            // favPointList is rejected with a toast and the dialog
                                            // stays open.
                                            final String inputName = (String) v.getTag();

                                            if (TextUtils.isEmpty(inputName)) {
                                                showToastById(PlayModuleResources.string.play_module_media_play_collection_name_not_null);
                                                return;
                                            }

                                            if (NameUtils.isNameExist(inputName, favPointList)) {
                                                showToastById(PlayModuleResources.string.play_module_media_play_collection_name_exist);
                                                return;
                                            }

                                            showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
                                            // The device is sent the old and new names; a reply
                                            // with what == 1 and a true Boolean obj counts as
                                            // success, and only then is the dialog closed and the
                                            // item renamed locally, so a failure keeps the input
                                            // dialog open for another try.
                                            AppEnvironment.getDeviceService().renameCollectionPoint(deviceSnCode,
                                                    channelIndex,
                                                    item.getName(),
                                                    inputName,
                                                    new ImageTaskHolder() {
                                                        @Override
                                                        public void handleBusiness(Message message) {
                                                            // Replies that arrive after the fragment is detached
                                                            // are dropped before any view is touched.
                                                            if (!isFragmentAlive()) {
                                                                return;
                                                            }
                                                            dismissProgressDialog();
                                                            if (message.what != 1 || !((Boolean) message.obj).booleanValue()) {
                                                                showToastById(PlayModuleResources.string.play_module_common_rename_fail);
                                                            } else {
                                                                if (nameInputDialog != null && nameInputDialog.isVisible()) {
                                                                    nameInputDialog.dismiss();
                                                                }
                                                                item.setName(inputName);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                }

                                @Override
                                public void onDelete() {
                                    confirmDeleteFavPoint(false, item);
                                }
                            });

                            dialog.show(getFragmentManager(), "CollectionPointNameDialog");
                        }
                    });
                }
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title gets a back part and a delete-all part, and the list view is bound to the
        // adapter made in onCreate.
        View v = inflater.inflate(PlayModuleResources.layout.play_module_collection_point_setting_layout, container, false);
        titleBar = (CommonTitle) v.findViewById(PlayModuleResources.id.title);
        titleBar.initView(PlayModuleResources.drawable.play_module_common_title_back,
                PlayModuleResources.drawable.play_module_common_title_delete_selector,
                PlayModuleResources.string.play_module_video_collection_title);

        listView = (ListView) v.findViewById(PlayModuleResources.id.list_view);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView only after titleBar has been found and initialised.
        titleBar.setOnTitleClickListener(this);
    }

    @Override
    public void onTitleClick(int part) {
        // 0：左侧返回按钮，2：右侧删除全部按钮
        if (part == 0) {
            // Part 0 leaves the page with a result; part 2 asks to delete every point.
            finishWithResult();
        } else if (part == 2) {
            confirmDeleteFavPoint(true, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy so listeners get the list after all renames and deletions,
        // including an emptied list.
        EventBus.getDefault().post(new FavListChangedEvent(favPointList));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is paired: onResume starts and onPause ends a page named by this class's
        // simple name.
        AppEnvironment.getStatistics().onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEnvironment.getStatistics().onPageStart(getClass().getSimpleName());
    }

    private void finishWithResult() {
        // Sets RESULT_OK and finishes the host activity.
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void showToastById(int stringId) {
        showToast(stringId);
    }

    protected boolean isFragmentAlive() {
        // Guard used by the rename and single-delete replies; the delete-all reply also requires
        // isVisible.
        return getActivity() != null && isAdded();
    }

    /**
     * 删除收藏点
     */
    private void deleteFavPoint(final FavAdapterItemBean favPoint) {
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);

        // A single deletion still sends a list, with one name; on success the last remaining item
        // goes through showEmptyView instead of remove, so the empty state is shown, while with
        // more items only this one is removed.
        ArrayList<String> names = new ArrayList<>();
        names.add(favPoint.getName());
        AppEnvironment.getDeviceService().deleteCollectionPoints(deviceSnCode, channelIndex, names, new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                if (!isFragmentAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (message.what == 1 && (Boolean) message.obj) {
                    if (favPointList.size() == 1) {
                        showEmptyView();
                    } else {
                        favPointList.remove(favPoint);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToastById(PlayModuleResources.string.play_module_delete_failed);
                }
            }
        });
    }


    /**
     * 确认删除收藏点（单个或全部）
     */
    private void confirmDeleteFavPoint(final boolean deleteAll, final FavAdapterItemBean favPoint) {
        // Does nothing when the fragment is not attached and visible, since the dialog needs the
        // activity.
        if (getActivity() == null || !isAdded() || !isVisible()) {
            return;
        }

        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(PlayModuleResources.string.play_module_common_title).setMessage(PlayModuleResources.string.play_module_media_play_delete_collections_tip).setPositiveButton(PlayModuleResources.string.mobile_common_confirm, new CommonDialog.DialogButtonListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean isCheck) {
                // Delete-all always passes through the second timed-cruise dialog; a single delete
                // does so only when the list holds two or fewer points, otherwise it deletes at
                // once. With 5 points one dialog is shown; with 2 points, two.
                if (deleteAll) {
                    confirmDeleteTimedCurse(deleteAll, favPoint);
                } else {
                    if (favPointList.size() <= 2) {
                        confirmDeleteTimedCurse(deleteAll, favPoint);
                    } else {
                        deleteFavPoint(favPoint);
                    }
                }
            }
        }).setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null).create();
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 若删除收藏点后，无收藏点，那么定时巡航将一并被删除
     */
    private void confirmDeleteTimedCurse(final boolean deleteAll, final FavAdapterItemBean favPoint) {
        if (getActivity() == null || !isAdded() || !isVisible()) {
            return;
        }

        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(PlayModuleResources.string.play_module_common_title).setMessage(PlayModuleResources.string.play_module_media_play_delete_collections_timed_curse_tip).setPositiveButton(PlayModuleResources.string.mobile_common_confirm, new CommonDialog.DialogButtonListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean isCheck) {
                if (deleteAll) {
                    deleteAllFavPoints();
                } else {
                    deleteFavPoint(favPoint);
                }
            }
        }).setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null).create();
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 清空所有收藏点
     */
    private void deleteAllFavPoints() {
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);

        // Every current name is collected and sent in one request.
        ArrayList<String> namesList = new ArrayList<>();
        for (FavAdapterItemBean item : favPointList) {
            namesList.add(item.getName());
        }

        AppEnvironment.getDeviceService().deleteCollectionPoints(deviceSnCode, channelIndex, namesList, new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                // Stricter than the other replies: a reply that arrives while the fragment is not
                // visible is ignored and the progress dialog is not dismissed.
                if (getActivity() == null || !isAdded() || !isVisible()) {
                    return;
                }

                dismissProgressDialog();
                if (message.what != 1 || !(Boolean) message.obj) {
                    showToastById(PlayModuleResources.string.play_module_delete_failed);
                } else {
                    showEmptyView();
                }
            }
        });
    }

    private void showEmptyView() {
        // Clears the shared list, disables the title's delete-all part (index 2), hides the list
        // and shows the tv_none view found in the list's parent.
        favPointList.clear();
        adapter.notifyDataSetChanged();
        titleBar.setTitleEnabled(false, 2);
        listView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.findViewById(PlayModuleResources.id.tv_none).setVisibility(View.VISIBLE);
    }

    private DisplayImageOptions getImageOptions() {
        // Built lazily once and reused for every row: RGB_565 bitmaps, the same black cover while
        // loading, for an empty URL and on failure, with memory and disk caching.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(PlayModuleResources.drawable.play_module_fav_cover_black)
                    .showImageForEmptyUri(PlayModuleResources.drawable.play_module_fav_cover_black).showImageOnFail(PlayModuleResources.drawable.play_module_fav_cover_black)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        return imageOptions;
    }
}
