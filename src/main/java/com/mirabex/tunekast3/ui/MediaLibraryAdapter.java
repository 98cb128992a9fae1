package com.mirabex.tunekast3.ui;

import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirabex.tunekast3.activities.LibraryActivity;
import com.mirabex.tunekast3.models.MediaModel;

import java.util.ArrayList;

/**
 * The library's grid of photos and videos: a tap previews the item in the screen; the chosen one
 * is dimmed; reaching the last cell asks the screen for the next page.
 */
public class MediaLibraryAdapter extends RecyclerView.Adapter<MediaLibraryAdapter.ViewHolder> {

    private final ArrayList<MediaModel> items;
    private final LibraryActivity activity;
    /** The item count when the next page was last asked for: a page that added nothing ends it. */
    private int requestedAt = -1;

    public MediaLibraryAdapter(ArrayList<MediaModel> items, LibraryActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Cell height is a third of the parent's width, e.g. 1080 px gives 360. Before layout the
        // width is 0, so 240 px is used.
        int size = parent.getWidth() / 3;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MediaModel item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        Glide.with(view).load(item.getUri()).centerCrop().into(view);
        // getUri() must not be null here, or equals throws.
        view.setAlpha(item.getUri().equals(activity.fileUri) ? 0.5f : 1f);
        // Set again on every bind because views are recycled. The lambda captures this position's
        // item.
        view.setOnClickListener(v -> {
            if (item.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                activity.changeVideoView(item.getUri());
            } else {
                activity.changeMainImage(item.getUri());
            }
        });
        // With 30 items, binding position 29 asks once and sets requestedAt to 30. Binding it
        // again asks nothing until a page adds items.
        if (position == items.size() - 1 && items.size() != requestedAt) {
            requestedAt = items.size();
            activity.getNextUris();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView view) {
            super(view);
        }
    }
}
