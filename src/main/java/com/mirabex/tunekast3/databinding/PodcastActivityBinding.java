/*
 * Turns the podcast_activity layout into one object that holds typed references to its views, so
 * callers use fields instead of repeated lookups. Both inflate overloads end in bind, and bind can
 * also be called directly on a root inflated elsewhere. bind checks each required id in a fixed
 * order and builds the instance only when every view is present. Otherwise it throws, naming the
 * first id it could not find.
 */
package com.mirabex.tunekast3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirabex.tunekast3.R;

public final class PodcastActivityBinding implements ViewBinding {
  /**
   * Same object as podcastLayout: bind casts the root once for each and passes both to the
   * constructor.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adBannerContainer;

  /**
   * Holds a nested binding that wraps the included view found under ad_companion_layout, not that
   * view itself.
   */
  @NonNull
  public final AdCompanionLayoutBinding adCompanionLayout;

  @NonNull
  public final FrameLayout headerBackButtonArea;

  @NonNull
  public final RelativeLayout indicatorImageLayout;

  @NonNull
  public final ImageView indicatorImageView;

  @NonNull
  public final RelativeLayout podcastHeaderLayout;

  @NonNull
  public final RelativeLayout podcastLayout;

  @NonNull
  public final ListView podcastListview;

  @NonNull
  public final RecyclerView podcastRecyclerView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private PodcastActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adBannerContainer, @NonNull AdCompanionLayoutBinding adCompanionLayout,
      @NonNull FrameLayout headerBackButtonArea, @NonNull RelativeLayout indicatorImageLayout,
      @NonNull ImageView indicatorImageView, @NonNull RelativeLayout podcastHeaderLayout,
      @NonNull RelativeLayout podcastLayout, @NonNull ListView podcastListview,
      @NonNull RecyclerView podcastRecyclerView) {
    this.rootView = rootView;
    this.adBannerContainer = adBannerContainer;
    this.adCompanionLayout = adCompanionLayout;
    this.headerBackButtonArea = headerBackButtonArea;
    this.indicatorImageLayout = indicatorImageLayout;
    this.indicatorImageView = indicatorImageView;
    this.podcastHeaderLayout = podcastHeaderLayout;
    this.podcastLayout = podcastLayout;
    this.podcastListview = podcastListview;
    this.podcastRecyclerView = podcastRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PodcastActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root, which bind
    // needs, rather than the parent; the parent still supplies layout params. When attachToParent
    // is true, the parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.podcast_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PodcastActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last id tried, so breaking out of this block leaves it naming the view that was
    // not found; lookups after the first missing view never run.
    missingId: {
      id = R.id.ad_banner_container;
      // The declared type acts as a cast on the found view, so a view of another class under this
      // id throws ClassCastException instead of reaching the null check.
      RelativeLayout adBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (adBannerContainer == null) {
        break missingId;
      }

      id = R.id.ad_companion_layout;
      View adCompanionLayout = ViewBindings.findChildViewById(rootView, id);
      if (adCompanionLayout == null) {
        break missingId;
      }
      AdCompanionLayoutBinding binding_adCompanionLayout = AdCompanionLayoutBinding.bind(adCompanionLayout);

      id = R.id.header_back_button_area;
      FrameLayout headerBackButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButtonArea == null) {
        break missingId;
      }

      id = R.id.indicator_image_layout;
      RelativeLayout indicatorImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImageLayout == null) {
        break missingId;
      }

      id = R.id.indicator_image_view;
      ImageView indicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImageView == null) {
        break missingId;
      }

      id = R.id.podcast_header_layout;
      RelativeLayout podcastHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastHeaderLayout == null) {
        break missingId;
      }

      // The root is podcastLayout itself and needs no lookup, since child lookups search below it;
      // a root that is not a RelativeLayout fails this cast.
      RelativeLayout podcastLayout = (RelativeLayout) rootView;

      id = R.id.podcast_listview;
      ListView podcastListview = ViewBindings.findChildViewById(rootView, id);
      if (podcastListview == null) {
        break missingId;
      }

      id = R.id.podcast_recycler_view;
      RecyclerView podcastRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (podcastRecyclerView == null) {
        break missingId;
      }

      return new PodcastActivityBinding((RelativeLayout) rootView, adBannerContainer,
          binding_adCompanionLayout, headerBackButtonArea, indicatorImageLayout, indicatorImageView,
          podcastHeaderLayout, podcastLayout, podcastListview, podcastRecyclerView);
    }
    // Example: if podcast_listview is absent, id still holds R.id.podcast_listview here, and
    // getResourceName gives its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
