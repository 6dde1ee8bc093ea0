/*
 * Shows each category of a CategoryResponse as a row with its name, logo and a follow or unfollow
 * icon, and lets a tap on the row change that category's subscription. getItemCount and
 * onBindViewHolder both read the shared response, and each holder's update fills the row from one
 * Category. A tap calls CategoryService with the context from contextRef and, on a true result,
 * rebinds the whole list. Picasso gets the same softly held context for the logo.
 */
package com.melbevio.akhbar360.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;

public class RecommendedChannelsAdapter extends RecyclerView.Adapter<RecommendedChannelsAdapter.MyViewHolder> {
    /**
     * Held softly, so contextRef.get() can return null once the context is collected, and that
     * null is what the click handler and Picasso receive.
     */
    SoftReference<Context> contextRef;
    LayoutInflater layoutInflater;
    CategoryResponse categoryResponse;

    public RecommendedChannelsAdapter(Context context, CategoryResponse categoryResponse) {
        contextRef = new SoftReference<>(context);
        this.categoryResponse = categoryResponse;
        // The inflater is taken once from the constructor's context, so inflating rows never goes
        // through contextRef.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // The count comes from getSize while rows are read from getCategories(), so the two must
        // agree or binding a position past the list throws.
        return this.categoryResponse.getSize();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.update(this.categoryResponse.getCategories().get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's root params are dropped and the holder sets its
        // own.
        View formView = layoutInflater.inflate(R.layout.custom_row_recommended_category, null, false);
        return new MyViewHolder(formView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View mRootView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mRootView = itemView;
            // Each row fills the list's width and wraps its content's height.
            mRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void update(Category category) {
            try {
                ImageView imageViewLogo = mRootView.findViewById(R.id.imageview_logo);
                ImageView imageViewAddIcon = mRootView.findViewById(R.id.imageview_add_icon);
                TextView textViewTitle = mRootView.findViewById(R.id.textview_title);
                textViewTitle.setText(category.getName());
                // A selected category counts as followed, so it shows the unfollow icon.
                if (category.isSelected()) {
                    imageViewAddIcon.setImageResource(R.drawable.ic_unfollow);
                } else {
                    imageViewAddIcon.setImageResource(R.drawable.ic_follow);
                }
                mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each bind sets a new listener that holds this row's category; only a
                            // true result rebinds every row, so each icon is read again from its
                            // category.
                            if (CategoryService.getInstance().saveSubscribedCategory(contextRef.get(), category)) {
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // A failed save is only logged, and the list is not redrawn.
                            e.printStackTrace();
                        }
                    }
                });
                // Loaded last, so an icon that fails to load (an empty address, a collected
                // context) leaves the row's title, icon and listener in place.
                Picasso.with(contextRef.get()).load(category.getIconURL()).into(imageViewLogo);
            } catch (Exception e) {
                // A failure while binding is logged, and the row keeps whatever it already showed.
                e.printStackTrace();
            }
        }

    }
}
