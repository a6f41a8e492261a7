/*
 * Lists up to six picked image URLs, each with a delete button, plus a trailing add tile while
 * fewer than six are present. Images load through Glide with the application context. Both kinds
 * of tap report only the row position to an ImageListener, leaving list changes and rebinding to
 * the caller.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private ArrayList<String> imageUrls = new ArrayList<>();

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_view, viewGroup, false);
        return new ImageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder imageHolder, final int position) {
        // Positions past the last URL belong to the add tile. With three URLs the count is four,
        // so position 3 shows add_image and hides the delete button. With six or more URLs no add
        // tile appears, and only the first six URLs are shown.
        if (position < imageUrls.size()) {
            String url = imageUrls.get(position);
            Glide.with(KMApplication.getAppContext()).load(url).into(imageHolder.image);
            imageHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            Glide.with(KMApplication.getAppContext()).load(R.drawable.add_image).into(imageHolder.image);
            imageHolder.deleteButton.setVisibility(View.GONE);
        }


        // The same callback serves URL rows and the add tile, so onImageClick with an index equal
        // to the list size means the add tile. setListener must have been called before any tap.
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(position);
            }
        });

        imageHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });
    }

    // One extra slot for the "add" image while fewer than six images are set
    @Override
    public int getItemCount() {
        return imageUrls.size() < 6 ? imageUrls.size() + 1 : 6;
    }

    public ImageAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    private ImageListener listener;

    public static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    public interface ImageListener {
        public void onImageClick(int index);

        public void onDeleteClick(int index);
    }
}
