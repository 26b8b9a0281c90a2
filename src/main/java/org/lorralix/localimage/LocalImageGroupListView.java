/*
 * Lets the user tick device images and returns the chosen paths, in two screens that swap
 * visibility. loadData queries the media store on a background thread, then fills the folder list
 * on the main thread; tapping a folder swaps the list for the image grid, and back returns to the
 * list. The ticked paths live in selected, a copy of the feature's list taken in init, which
 * toggle changes and both adapters read when they draw, so each change is followed by
 * notifyDataSetChanged and a refresh of the done button's count. loadData's main-thread step
 * writes into groupAdapter, which init creates. Only the done button hands selected to the
 * callback; leaving by back passes nothing on.
 */
package org.lorralix.localimage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenrafen.android.R;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;

/**
 * Picks images from the device: first the folders (with "全部图片" on top), then a folder's
 * images in a grid with tick boxes. At most maxNum can be ticked; "完成" hands the paths to the
 * feature's callback and closes. viewParam.data holds the ChooseImageFeature.
 */
public class LocalImageGroupListView extends BaseView implements View.OnClickListener {

    public LocalImageGroupListView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * One folder's image paths in the order the query returned them, newest first, with the name
     * shown for the folder.
     */
    static class ImageGroup {
        String name;
        ArrayList<String> paths = new ArrayList<String>();
    }

    /**
     * Supplies the starting selection, the limit and the result callback; it is cast from
     * viewParam.data in init, so any other type there fails at that cast.
     */
    private ChooseImageFeature feature;
    /**
     * The paths ticked now; it is a copy of the feature's list, so ticking changes nothing in the
     * feature before done is pressed.
     */
    private ArrayList<String> selected;
    private TextView titleText;
    private TextView doneButton;
    private ListView groupList;
    private GridView imageGrid;
    private GroupAdapter groupAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Edge in pixels that thumbnails are decoded at: a quarter of the screen width, e.g. 270 on a
     * screen 1080 pixels wide.
     */
    private int thumbSize;

    @Override
    public String getViewName() {
        return "LocalImageGroupListView";
    }

    @Override
    public void init() {
        setContentView(R.layout.local_image_grid_view);
        feature = (ChooseImageFeature) viewParam.data;
        selected = new ArrayList<String>(feature.getSelectedList());
        titleText = (TextView) findViewById(R.id.titlebar_title);
        doneButton = (TextView) findViewById(R.id.titlebar_confirm_btn);
        groupList = (ListView) findViewById(R.id.group_list);
        imageGrid = (GridView) findViewById(R.id.gridview);
        findViewById(R.id.titlebar_back_btn).setOnClickListener(this);
        doneButton.setOnClickListener(this);
        thumbSize = getResources().getDisplayMetrics().widthPixels / 4;

        groupAdapter = new GroupAdapter(getContext());
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(groupAdapter.getItem(position));
            }
        });
        imageAdapter = new ImageAdapter(getContext());
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(imageAdapter.getItem(position));
            }
        });
        // Starts on the folder list, which stays empty until the result of loadData arrives.
        showGroups();
        // Shows the count of the carried-over selection, e.g. 完成(2/9) with two preselected and a
        // limit of 9, and enables the button only when that count is above zero.
        updateDoneButton();
    }

    @Override
    public void loadData() {
        // The loading state stays until the posted step below either shows Empty or hides it.
        showContentState(ContentStateType.Loading, 0, null);
        // The media query reads storage, so it runs off the main thread; only the adapter and view
        // updates are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageGroup> groups = queryGroups();
                // through the main thread's handler: a view's post from this thread can be lost
                // while the view attaches
                RT.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.clearItems();
                        groupAdapter.addItems(groups);
                        groupAdapter.notifyDataSetChanged();
                        // queryGroups returns an empty list rather than a lone empty 全部图片 group,
                        // so both a device without images and a failed query end here.
                        if (groups.isEmpty()) {
                            showContentState(ContentStateType.Empty, 0, "没有找到图片");
                        } else {
                            hideContentState();
                        }
                    }
                });
            }
        }).start();
        super.loadData();
    }

    /**
     * The device's images, newest first, grouped by folder; the first group holds all of them.
     */
    ArrayList<ImageGroup> queryGroups() {
        // Folders are keyed by absolute parent path, so two folders with the same name stay apart,
        // and the LinkedHashMap keeps them in the order of their newest image.
        ArrayList<ImageGroup> result = new ArrayList<ImageGroup>();
        ImageGroup all = new ImageGroup();
        all.name = "全部图片";
        LinkedHashMap<String, ImageGroup> folders = new LinkedHashMap<String, ImageGroup>();
        Cursor cursor = null;
        try {
            // Reads only the file path column, sorted by DATE_ADDED descending, so each group's
            // list and the folder order start with the newest image.
            cursor = getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path or whose file no longer exists are skipped, so counts and
                // thumbnails cover only files that are there.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // A path with no parent lands in one group keyed and named by the empty string.
                String folder = parent != null ? parent.getAbsolutePath() : "";
                ImageGroup group = folders.get(folder);
                if (group == null) {
                    group = new ImageGroup();
                    group.name = parent != null ? parent.getName() : "";
                    folders.put(folder, group);
                }
                group.paths.add(path);
                all.paths.add(path);
            }
        } catch (Exception e) {
            // Any exception is only printed; the groups gathered before it are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Folders are added only together with the all-images group, so a non-empty result starts
        // with 全部图片 and every group holds at least one path, which GroupAdapter relies on when it
        // reads paths.get(0).
        if (!all.paths.isEmpty()) {
            result.add(all);
            result.addAll(folders.values());
        }
        return result;
    }

    void showGroups() {
        titleText.setText("选择相册");
        imageGrid.setVisibility(View.GONE);
        groupList.setVisibility(View.VISIBLE);
    }

    void showGroup(ImageGroup group) {
        titleText.setText(group.name);
        imageAdapter.clearItems();
        imageAdapter.addItems(group.paths);
        imageAdapter.notifyDataSetChanged();
        // Scrolls back to the top, since the grid may still hold the scroll position of a folder
        // opened before.
        imageGrid.setSelection(0);
        groupList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on a ticked image unticks it even at the limit; a new tick beyond getMaxNum is refused
     * with a toast and nothing redraws, e.g. with a limit of 3 and three ticked, a fourth tap
     * shows 最多只能选择3张图片.
     */
    void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= feature.getMaxNum()) {
            ToastHelper.show("最多只能选择" + feature.getMaxNum() + "张图片");
            return;
        } else {
            selected.add(path);
        }
        // The whole grid redraws so the tapped cell's tick icon follows selected.
        imageAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + feature.getMaxNum() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    /**
     * Returns false when back was handled here by leaving the grid; otherwise the base view
     * decides, and the title-bar back button closes the view only when the result is true.
     */
    @Override
    public boolean onBackPressed() {
        // from a folder's images back to the folders
        if (imageGrid.getVisibility() == View.VISIBLE) {
            showGroups();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back_btn:
                if (onBackPressed()) {
                    close();
                }
                break;
            case R.id.titlebar_confirm_btn:
                // The callback gets its own copy of the list, so later changes here cannot reach
                // it; without a callback the view still closes.
                if (feature.getCallback() != null) {
                    feature.getCallback().onImagesChosen(new ArrayList<String>(selected));
                }
                close();
                break;
        }
    }

    /** Shows a local image as a thumbnail of about thumbSize. */
    void showThumb(SimpleDraweeView view, String path) {
        // Decoding to a thumbSize square through ResizeOptions keeps large photos small in memory,
        // and passing the old controller lets Fresco reuse it when a recycled cell is bound again.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                        .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                        .build())
                .setOldController(view.getController())
                .build());
    }

    /**
     * Rows of the folder list: the first, newest image as cover, the folder name and its image
     * count.
     */
    class GroupAdapter extends RDBaseAdapter<ImageGroup> {
        GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_local_imagegroup, parent, false);
            }
            ImageGroup group = getItem(position);
            // Needs every group to have a path, which queryGroups ensures.
            showThumb((SimpleDraweeView) convertView.findViewById(R.id.image), group.paths.get(0));
            ((TextView) convertView.findViewById(R.id.name)).setText(group.name);
            ((TextView) convertView.findViewById(R.id.count)).setText(group.paths.size() + "张");
            return convertView;
        }
    }

    /**
     * Cells of the image grid: a thumbnail and a tick icon for one path.
     */
    class ImageAdapter extends RDBaseAdapter<String> {
        ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_choose_localimage, parent, false);
            }
            String path = getItem(position);
            showThumb((SimpleDraweeView) convertView.findViewById(R.id.image), path);
            ((ImageView) convertView.findViewById(R.id.selector_image)).setImageResource(
                    selected.contains(path) ? R.drawable.icon_img_choose_p : R.drawable.icon_img_choose_n);
            return convertView;
        }
    }
}
