/*
 * Binds the podcast_episode_activity layout by looking up its header, search bar, episode list,
 * artwork and ad views once and exposing them as final typed fields. inflate inflates the layout
 * and hands the resulting root to bind, which can also be called directly on a root inflated
 * elsewhere. bind walks the ids in a fixed order and wraps two included layouts in their own
 * bindings. It constructs the object only after every lookup has succeeded. A missing view stops
 * the walk and raises a NullPointerException that carries the resource name of that id.
 */
package com.mirabex.tunekast3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.views.AutoEllipsizedTextView;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.mirabex.tunekast3.views.RoundedImageView;

public final class PodcastEpisodeActivityBinding implements ViewBinding {
  /**
   * Points at the same RelativeLayout as podcastEpisodeLayout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adBannerContainer;

  /**
   * A nested binding for the included ad companion layout; its inner views are reached through
   * this object.
   */
  @NonNull
  public final AdCompanionLayoutBinding adCompanionLayout;

  @NonNull
  public final RelativeLayout episodeShareLayout;

  @NonNull
  public final FrameLayout headerBackButtonArea;

  @NonNull
  public final RelativeLayout indicatorImageLayout;

  @NonNull
  public final ImageView indicatorImageView;

  @NonNull
  public final FrameLayout moreFrame;

  /**
   * Also a nested binding rather than a view, built from the view found under the permissions id.
   */
  @NonNull
  public final Tk8PermissionDialogLayoutBinding permissions;

  /**
   * Typed as AutoEllipsizedTextView, so the view under podcast_desc_textview must be of that class
   * or the cast in bind fails.
   */
  @NonNull
  public final AutoEllipsizedTextView podcastDescTextview;

  @NonNull
  public final RelativeLayout podcastEpisodeHeaderLayout;

  @NonNull
  public final RoundedFrameLayout podcastEpisodeImageFrameLayout;

  @NonNull
  public final RoundedImageView podcastEpisodeImageview;

  @NonNull
  public final TextView podcastEpisodeLabel;

  @NonNull
  public final RelativeLayout podcastEpisodeLayout;

  @NonNull
  public final ListView podcastEpisodeListview;

  @NonNull
  public final RelativeLayout podcastEpisodeRelativeLayout;

  @NonNull
  public final ImageView podcastIcSearch;

  @NonNull
  public final TextView podcastNameTextview;

  @NonNull
  public final TextView podcastSearchBackgroundText;

  @NonNull
  public final Button podcastSearchCancel;

  @NonNull
  public final Button podcastSearchClear;

  @NonNull
  public final EditText podcastSearchEdit;

  @NonNull
  public final RelativeLayout podcastSearchIconLayout;

  @NonNull
  public final RelativeLayout podcastSearchItemsLayout;

  @NonNull
  public final RelativeLayout podcastSearchLayout;

  @NonNull
  public final TextView podcastTitleTextview;

  private PodcastEpisodeActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adBannerContainer, @NonNull AdCompanionLayoutBinding adCompanionLayout,
      @NonNull RelativeLayout episodeShareLayout, @NonNull FrameLayout headerBackButtonArea,
      @NonNull RelativeLayout indicatorImageLayout, @NonNull ImageView indicatorImageView,
      @NonNull FrameLayout moreFrame, @NonNull Tk8PermissionDialogLayoutBinding permissions,
      @NonNull AutoEllipsizedTextView podcastDescTextview,
      @NonNull RelativeLayout podcastEpisodeHeaderLayout,
      @NonNull RoundedFrameLayout podcastEpisodeImageFrameLayout,
      @NonNull RoundedImageView podcastEpisodeImageview, @NonNull TextView podcastEpisodeLabel,
      @NonNull RelativeLayout podcastEpisodeLayout, @NonNull ListView podcastEpisodeListview,
      @NonNull RelativeLayout podcastEpisodeRelativeLayout, @NonNull ImageView podcastIcSearch,
      @NonNull TextView podcastNameTextview, @NonNull TextView podcastSearchBackgroundText,
      @NonNull Button podcastSearchCancel, @NonNull Button podcastSearchClear,
      @NonNull EditText podcastSearchEdit, @NonNull RelativeLayout podcastSearchIconLayout,
      @NonNull RelativeLayout podcastSearchItemsLayout, @NonNull RelativeLayout podcastSearchLayout,
      @NonNull TextView podcastTitleTextview) {
    this.rootView = rootView;
    this.adBannerContainer = adBannerContainer;
    this.adCompanionLayout = adCompanionLayout;
    this.episodeShareLayout = episodeShareLayout;
    this.headerBackButtonArea = headerBackButtonArea;
    this.indicatorImageLayout = indicatorImageLayout;
    this.indicatorImageView = indicatorImageView;
    this.moreFrame = moreFrame;
    this.permissions = permissions;
    this.podcastDescTextview = podcastDescTextview;
    this.podcastEpisodeHeaderLayout = podcastEpisodeHeaderLayout;
    this.podcastEpisodeImageFrameLayout = podcastEpisodeImageFrameLayout;
    this.podcastEpisodeImageview = podcastEpisodeImageview;
    this.podcastEpisodeLabel = podcastEpisodeLabel;
    this.podcastEpisodeLayout = podcastEpisodeLayout;
    this.podcastEpisodeListview = podcastEpisodeListview;
    this.podcastEpisodeRelativeLayout = podcastEpisodeRelativeLayout;
    this.podcastIcSearch = podcastIcSearch;
    this.podcastNameTextview = podcastNameTextview;
    this.podcastSearchBackgroundText = podcastSearchBackgroundText;
    this.podcastSearchCancel = podcastSearchCancel;
    this.podcastSearchClear = podcastSearchClear;
    this.podcastSearchEdit = podcastSearchEdit;
    this.podcastSearchIconLayout = podcastSearchIconLayout;
    this.podcastSearchItemsLayout = podcastSearchItemsLayout;
    this.podcastSearchLayout = podcastSearchLayout;
    this.podcastTitleTextview = podcastTitleTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the inflated root, the same view bind received.
    return rootView;
  }

  @NonNull
  public static PodcastEpisodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root is built without container layout
    // params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PodcastEpisodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root that bind expects;
    // passing true would return the parent instead. Attachment is done by hand afterwards, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.podcast_episode_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws only after the root has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static PodcastEpisodeActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed check breaks to the code after this block with id set to the id just tried;
    // reaching the return inside means every view was found.
    missingId: {
      id = R.id.ad_banner_container;
      // findChildViewById searches the root's descendants, and the declared type acts as a cast,
      // so a view of the wrong class here throws ClassCastException instead of taking the
      // missing-id path.
      RelativeLayout adBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (adBannerContainer == null) {
        break missingId;
      }

      id = R.id.ad_companion_layout;
      // Looked up as a plain View because its content is read through the nested binding created
      // just below.
      View adCompanionLayout = ViewBindings.findChildViewById(rootView, id);
      if (adCompanionLayout == null) {
        break missingId;
      }
      // The nested binding is created as soon as the include is found, so its own bind runs before
      // the remaining ids here are checked.
      AdCompanionLayoutBinding binding_adCompanionLayout = AdCompanionLayoutBinding.bind(adCompanionLayout);

      id = R.id.episode_share_layout;
      RelativeLayout episodeShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (episodeShareLayout == null) {
        break missingId;
      }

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

      id = R.id.more_frame;
      FrameLayout moreFrame = ViewBindings.findChildViewById(rootView, id);
      if (moreFrame == null) {
        break missingId;
      }

      id = R.id.permissions;
      // Handled like the ad companion include: the view under permissions is wrapped in
      // Tk8PermissionDialogLayoutBinding before lookups continue.
      View permissions = ViewBindings.findChildViewById(rootView, id);
      if (permissions == null) {
        break missingId;
      }
      Tk8PermissionDialogLayoutBinding binding_permissions = Tk8PermissionDialogLayoutBinding.bind(permissions);

      id = R.id.podcast_desc_textview;
      AutoEllipsizedTextView podcastDescTextview = ViewBindings.findChildViewById(rootView, id);
      if (podcastDescTextview == null) {
        break missingId;
      }

      id = R.id.podcast_episode_header_layout;
      RelativeLayout podcastEpisodeHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeHeaderLayout == null) {
        break missingId;
      }

      id = R.id.podcast_episode_image_frame_layout;
      RoundedFrameLayout podcastEpisodeImageFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeImageFrameLayout == null) {
        break missingId;
      }

      id = R.id.podcast_episode_imageview;
      RoundedImageView podcastEpisodeImageview = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeImageview == null) {
        break missingId;
      }

      id = R.id.podcast_episode_label;
      TextView podcastEpisodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeLabel == null) {
        break missingId;
      }

      // The root is podcastEpisodeLayout itself, so it is cast rather than searched for; a root of
      // another type fails here with ClassCastException before the later lookups run.
      RelativeLayout podcastEpisodeLayout = (RelativeLayout) rootView;

      id = R.id.podcast_episode_listview;
      ListView podcastEpisodeListview = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeListview == null) {
        break missingId;
      }

      id = R.id.podcast_episode_relative_layout;
      RelativeLayout podcastEpisodeRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeRelativeLayout == null) {
        break missingId;
      }

      id = R.id.podcast_ic_search;
      ImageView podcastIcSearch = ViewBindings.findChildViewById(rootView, id);
      if (podcastIcSearch == null) {
        break missingId;
      }

      id = R.id.podcast_name_textview;
      TextView podcastNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (podcastNameTextview == null) {
        break missingId;
      }

      // The search bar views from here to podcast_search_layout are all required; if any one is
      // missing, bind throws instead of returning a partly filled binding.
      id = R.id.podcast_search_background_text;
      TextView podcastSearchBackgroundText = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchBackgroundText == null) {
        break missingId;
      }

      id = R.id.podcast_search_cancel;
      Button podcastSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchCancel == null) {
        break missingId;
      }

      id = R.id.podcast_search_clear;
      Button podcastSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchClear == null) {
        break missingId;
      }

      id = R.id.podcast_search_edit;
      EditText podcastSearchEdit = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchEdit == null) {
        break missingId;
      }

      id = R.id.podcast_search_icon_layout;
      RelativeLayout podcastSearchIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchIconLayout == null) {
        break missingId;
      }

      id = R.id.podcast_search_items_layout;
      RelativeLayout podcastSearchItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchItemsLayout == null) {
        break missingId;
      }

      id = R.id.podcast_search_layout;
      RelativeLayout podcastSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchLayout == null) {
        break missingId;
      }

      // Last check. If podcast_title_textview is missing, every earlier view was found, but id
      // holds R.id.podcast_title_textview and that name is reported.
      id = R.id.podcast_title_textview;
      TextView podcastTitleTextview = ViewBindings.findChildViewById(rootView, id);
      if (podcastTitleTextview == null) {
        break missingId;
      }

      // Argument order must match the constructor parameters. Several arguments share a type, such
      // as the RelativeLayout and TextView ones, so a swap would still compile and bind the wrong
      // views.
      return new PodcastEpisodeActivityBinding((RelativeLayout) rootView, adBannerContainer,
          binding_adCompanionLayout, episodeShareLayout, headerBackButtonArea, indicatorImageLayout,
          indicatorImageView, moreFrame, binding_permissions, podcastDescTextview,
          podcastEpisodeHeaderLayout, podcastEpisodeImageFrameLayout, podcastEpisodeImageview,
          podcastEpisodeLabel, podcastEpisodeLayout, podcastEpisodeListview,
          podcastEpisodeRelativeLayout, podcastIcSearch, podcastNameTextview,
          podcastSearchBackgroundText, podcastSearchCancel, podcastSearchClear, podcastSearchEdit,
          podcastSearchIconLayout, podcastSearchItemsLayout, podcastSearchLayout,
          podcastTitleTextview);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message names,
    // for example, id/podcast_search_edit rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers see a missing view as an exception, never as a
    // null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
