/*
 * Shows one carousel card from a chat message, with a hero image, a title, a subtitle, a
 * description and buttons chosen by the card's type. setCardData loads the fragments into a
 * CarouselCardData holder at once, then posts bindCardContent to the view's message queue.
 * setMultiSelectCardData reloads the holder and rebinds only the checkbox row, without posting.
 * Card clicks and multi-select changes go to listeners kept in static fields, so the last one set
 * is shared by every card, while the fragment-selection listener belongs to each view. The
 * constructor runs initViews first, which creates the holder and finds every child view the bind
 * methods use.
 */
package com.freshchat.consumer.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.freshchat.consumer.sdk.FreshchatCallback;
import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.common.ViewUtils;
import com.freshchat.consumer.sdk.helpers.LinkOpener;
import com.freshchat.consumer.sdk.helpers.ErrorLogger;
import com.freshchat.consumer.sdk.helpers.ImageLoaderHolder;
import com.freshchat.consumer.sdk.helpers.ThemeUtils;
import com.freshchat.consumer.sdk.helpers.StringUtils;
import com.freshchat.consumer.sdk.l.CarouselCardData;

import java.util.List;

public class CarouselCardView extends CardView {

    /**
     * Static, so setListener on any card replaces it for all cards. While it is null, callback
     * button clicks do nothing.
     */
    @Nullable
    private static CardClickListener cardListener;
    /**
     * Static and shared like cardListener. It is read when the multi-select checkbox changes
     * state.
     */
    private static MultiSelectListener multiSelectListener;
    /**
     * Tags that StringUtils.replaceTags handles before HTML formatting of the title, subtitle and
     * button texts. The description is formatted without this step.
     */
    private final String[] htmlTags = {"<br>", "</br>", "<br\\>", "<p>", "</p>"};
    private ImageView heroImage;
    private TextView titleView;
    private TextView subTitleView;
    private TextView descriptionView;
    private Button viewButton;
    private Button callbackButton;
    private Button multiSelectViewButton;
    private FrameLayout viewButtonBackground;
    private FrameLayout callbackButtonBackground;
    private FrameLayout multiSelectViewBackground;
    private FrameLayout multiSelectCallbackBackground;
    /**
     * Loading overlay, shown while the hero image has no final outcome.
     */
    private LinearLayout loadingBackground;
    private TextView primaryText;
    private CheckBox multiSelectCheckBox;
    /**
     * Per-view listener, told when the multi-select checkbox is checked or unchecked.
     */
    private OnFragmentSelectedListener fragmentSelectedListener;
    /**
     * Created in initViews and reloaded by each set...CardData call. The bind methods read it as
     * non-null.
     */
    @Nullable
    private CarouselCardData cardData;


    /**
     * The only constructor, so views are inflated and found before any data arrives.
     */
    public CarouselCardView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Expects cardData to be loaded. The image gets one of three outcomes: error image now, an
     * async load, or nothing if no loader is registered.
     */
    @MainThread
    private void bindCardContent() {

        // Shown first so the card reads as loading until one of the image branches below settles
        // visibility.
        loadingBackground.setVisibility(VISIBLE);

        String imageUrl = cardData.getHeroImageUrl();

        int placeholderImage = ThemeUtils.getThemeResourceId(getContext(), R.attr.freshchatCarouselCardPlaceholderImage);
        int errorImage = ThemeUtils.getThemeResourceId(getContext(), R.attr.freshchatCarouselCardErrorImage);


        if (StringUtils.isNotEmpty(imageUrl)) {
            // Pair read as width at index 0 and height at index 1.
            int[] imageSize = cardData.getImageSize();

            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];

            // A zero dimension skips loading and shows the error image directly. For example,
            // {300, 0} never reaches the image loader.
            if (imageWidth == 0 || imageHeight == 0) {

                loadingBackground.setVisibility(GONE);
                heroImage.setVisibility(VISIBLE);
                heroImage.setImageResource(errorImage);

            } else {

                // Swaps the overlay and the image as loading starts and ends. onError also sets
                // the error drawable itself, besides the request's error image.
                FreshchatCallback imageLoaderCallback = new FreshchatCallback() {


                    @Override
                    public void onStarted() {
                        loadingBackground.setVisibility(VISIBLE);
                        heroImage.setVisibility(GONE);
                    }

                    @Override
                    public void onSuccess() {
                        loadingBackground.setVisibility(GONE);
                        heroImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onError(Exception error) {
                        ErrorLogger.log(error);
                        loadingBackground.setVisibility(GONE);
                        heroImage.setVisibility(VISIBLE);
                        heroImage.setImageResource(errorImage);

                    }
                };

                FreshchatImageLoaderRequest imageRequest = new FreshchatImageLoaderRequest.Builder(imageUrl)
                        .size(imageWidth, imageHeight)
                        .placeholder(placeholderImage)
                        .error(errorImage)
                        .build();

                FreshchatImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
                // With no registered loader, no request is made and the overlay set above stays
                // visible.
                if (imageLoader != null) {
                    imageLoader.loadInto(imageRequest, heroImage, imageLoaderCallback);
                }
            }
        } else {

            loadingBackground.setVisibility(GONE);
            heroImage.setVisibility(VISIBLE);
            heroImage.setImageResource(errorImage);
        }

        {
            String titleText = cardData.getTitle();
            // An empty title is hidden through ViewUtils. The description below uses INVISIBLE
            // instead, so it keeps its slot in the layout.
            if (StringUtils.isEmpty(titleText)) {
                ViewUtils.hide(titleView);
            } else {
                ViewUtils.show(titleView);
                Spanned formattedText = StringUtils.formatHtml(StringUtils.replaceTags(titleText, htmlTags));
                titleView.setText(formattedText);
            }
        }

        {
            String subTitleText = cardData.getSubTitle();
            if (StringUtils.isEmpty(subTitleText)) {
                ViewUtils.hide(subTitleView);
            } else {
                ViewUtils.show(subTitleView);
                Spanned formattedText = StringUtils.formatHtml(StringUtils.replaceTags(subTitleText, htmlTags));
                subTitleView.setText(formattedText);
            }
        }

        {
            String descriptionText = cardData.getDescription();
            if (StringUtils.isEmpty(descriptionText)) {
                descriptionView.setVisibility(View.INVISIBLE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(StringUtils.formatHtml(descriptionText));

                // Limits the description to as many lines as fit its laid-out height
                final Runnable maxLinesRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Integer division truncates. For example, a 300 px height with a 48 px
                        // line height gives 6 lines, not 6.25. A height below one line gives 0.
                        int maxLines = descriptionView.getHeight() / descriptionView.getLineHeight();
                        descriptionView.setMaxLines(maxLines);
                        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                        ViewUtils.applyTextStyle(getContext(), descriptionView);
                    }
                };

                // Posting and then delaying by 500 ms runs the line limit after layout, once
                // getHeight reflects the laid-out size.
                descriptionView.post(new Runnable() {

                    @Override
                    public void run() {
                        descriptionView.postDelayed(maxLinesRunnable, 500);
                    }
                });
            }
        }

        CarouselCardData.CardType type = cardData.getCardType();

        // PRE_SELECTED_CARD hides both buttons. READ_ONLY shows only the view button, and
        // MULTISELECTED_CARD binds the checkbox row plus its own view button.
        // CARD_WITH_CALLBACK_AND_VIEW_OPTION binds both buttons, and any other type binds only the
        // callback button.
        switch (type) {
            case PRE_SELECTED_CARD:
                ViewUtils.hide(callbackButtonBackground);
                ViewUtils.hide(viewButtonBackground);
                break;
            case READ_ONLY:
                ViewUtils.hide(callbackButtonBackground);
                bindViewButton();
                break;
            case MULTISELECTED_CARD:
                bindMultiSelect();
                bindMultiSelectViewButton();
                break;
            case CARD_WITH_CALLBACK_AND_VIEW_OPTION:
                bindViewButton();
                bindCallbackButton();
                break;
            default:
                bindCallbackButton();
                break;
        }
    }

    /**
     * With empty button text it returns early and leaves the view button's visibility as it was.
     */
    private void bindViewButton() {
        if (!StringUtils.isNotEmpty(cardData.getViewButtonText())) {
            return;
        }
        ViewUtils.show(viewButtonBackground);
        ((LinearLayout.LayoutParams) callbackButtonBackground.getLayoutParams()).bottomMargin = 0;
        Spanned viewText = StringUtils.formatHtml(StringUtils.replaceTags(cardData.getViewButtonText(), htmlTags));
        viewButton.setText(viewText);
        viewButtonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link first, then reports the view click to the holder.
                LinkOpener.openLink(getContext(), cardData.getViewUrl());
                cardData.onViewClicked();
            }
        });
    }

    /**
     * With empty button text it returns early, so the callback and multi-select view backgrounds
     * keep their current visibility.
     */
    private void bindCallbackButton() {

        if (!StringUtils.isNotEmpty(cardData.getCallbackButtonText())) {
            return;
        }

        ViewUtils.show(callbackButtonBackground);
        ViewUtils.hide(multiSelectViewBackground);
        Spanned callbackText = StringUtils.formatHtml(StringUtils.replaceTags(cardData.getCallbackButtonText(), htmlTags));
        callbackButton.setText(callbackText);
        callbackButtonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarouselCardDefaultFragment cardFragment = cardData.getFragment();
                // The fragment is marked selected only when both a listener and a fragment exist.
                // Otherwise the click has no effect.
                if (cardListener != null && cardFragment != null) {
                    cardFragment.setSelected(true);
                    cardListener.onCardClicked(cardFragment);
                }
            }
        });
    }

    /**
     * Keeps the checkbox state and the background's selected state in step.
     */
    private void setCheckedState(@NonNull CheckBox checkBox, @NonNull FrameLayout callbackBackground, boolean isChecked) {
        checkBox.setChecked(isChecked);
        callbackBackground.setSelected(isChecked);
    }

    private void bindMultiSelect() {
        // The whole row is bound only when there is callback text. Otherwise the row's views keep
        // their previous state and listeners.
        if (cardData != null && StringUtils.isNotEmpty(cardData.getCallbackButtonText())) {
            Spanned callbackText = StringUtils.formatHtml(StringUtils.replaceTags(cardData.getCallbackButtonText(), htmlTags));
            primaryText.setText(callbackText);
            ViewUtils.show(multiSelectCallbackBackground);
            CarouselCardDefaultFragment selectedFragment = cardData.getFragment();
            List<MessageFragment> fragments = cardData.getMessages();
            // Removes the old listener before the state is set in code, so restoring state for
            // reused data does not fire selection callbacks.
            multiSelectCheckBox.setOnCheckedChangeListener(null);

            if (selectedFragment != null && fragments != null) {
                // A selected fragment is checked. Otherwise the box is unchecked only when it is
                // still checked from earlier data.
                if (selectedFragment.isSelected()) {
                    setCheckedState(multiSelectCheckBox, multiSelectCallbackBackground, true);
                } else if (multiSelectCheckBox.isChecked()) {
                    setCheckedState(multiSelectCheckBox, multiSelectCallbackBackground, false);
                }

                multiSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking notifies with isChecked true and isUnchecked false. Unchecking
                        // also clears the fragment's selected flag and sends the reverse flags.
                        // Both pass 2 as the size.
                        if (isChecked) {
                            multiSelectCallbackBackground.setSelected(true);
                            fragmentSelectedListener.onSelected(selectedFragment);
                            multiSelectListener.onMultiSelectChanged(fragments, selectedFragment, true, false, 2);
                        } else {
                            selectedFragment.setSelected(false);
                            multiSelectCallbackBackground.setSelected(false);
                            fragmentSelectedListener.onDeselected(selectedFragment);
                            multiSelectListener.onMultiSelectChanged(fragments, selectedFragment, false, true, 2);
                        }
                    }
                });

                multiSelectCallbackBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either the background being selected or the box being checked counts as
                        // checked. Setting the box triggers the change listener above, which sends
                        // the notifications.
                        boolean isChecked = multiSelectCallbackBackground.isSelected() || multiSelectCheckBox.isChecked();
                        multiSelectCheckBox.setChecked(!isChecked);
                        multiSelectCallbackBackground.setSelected(!isChecked);
                    }
                });
            }
        }
    }

    /**
     * Mirrors bindViewButton, but uses the multi-select row's own button and background.
     */
    private void bindMultiSelectViewButton() {
        if (!StringUtils.isNotEmpty(cardData.getViewButtonText())) {
            return;
        }
        ViewUtils.show(multiSelectViewBackground);
        ((LinearLayout.LayoutParams) callbackButtonBackground.getLayoutParams()).bottomMargin = 0;
        Spanned viewText = StringUtils.formatHtml(StringUtils.replaceTags(cardData.getViewButtonText(), htmlTags));
        multiSelectViewButton.setText(viewText);
        multiSelectViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openLink(getContext(), cardData.getViewUrl());
                cardData.onViewClicked();
            }
        });
    }

    /**
     * Inflates with attachToRoot false and then adds the view, so the inflated root becomes this
     * card's single child.
     */
    public void initViews() {

        cardData = new CarouselCardData(getContext());

        addView(LayoutInflater.from(getContext()).inflate(R.layout.freshchat_carousel_card_default_view, this, false));

        heroImage = findViewById(R.id.freshchat_carousel_card_hero_image);
        titleView = findViewById(R.id.freshchat_carousel_card_title);
        subTitleView = findViewById(R.id.freshchat_carousel_card_sub_title);
        descriptionView = findViewById(R.id.freshchat_carousel_card_description);
        callbackButton = findViewById(R.id.freshchat_carousel_card_callback_btn);
        viewButton = findViewById(R.id.freshchat_carousel_card_view_btn);
        multiSelectViewButton = findViewById(R.id.freshchat_multi_selectcarousel_card_view_btn);
        callbackButtonBackground = findViewById(R.id.freshchat_carousel_card_callback_btn_background);
        viewButtonBackground = findViewById(R.id.freshchat_carousel_card_view_btn_background);
        loadingBackground = findViewById(R.id.freshchat_loading_background);

        multiSelectCallbackBackground = findViewById(R.id.freshchat_multi_select_carousel_card_callback_btn_background);
        multiSelectViewBackground = findViewById(R.id.freshchat_multi_select_carousel_card_view_btn_background);
        primaryText = findViewById(R.id.freshchat_carousel_primary_text);
        multiSelectCheckBox = findViewById(R.id.freshchat_carousel_checkbox_id);

        Resources resources = getContext().getResources();
        // The corner radius comes from a dimension resource, converted to whole pixels.
        int radius = resources.getDimensionPixelSize(R.dimen.freshchat_carousel_card_radius);
        setRadius(radius);
    }

    /**
     * The data loads synchronously, but binding waits for the view's queue. The fields reflect the
     * new fragment at once, while the UI updates on the next main-thread pass.
     */
    public void setCardData(@NonNull CarouselCardDefaultFragment fragment, @NonNull List<MessageFragment> fragments) {
        cardData.load(fragment, fragments);
        post(new Runnable() {
            @Override
            public void run() {
                bindCardContent();
            }
        });
    }

    /**
     * Not posted, so it must be called on the main thread. It refreshes only the checkbox row and
     * leaves the image, texts and other buttons as they were.
     */
    public void setMultiSelectCardData(@NonNull CarouselCardDefaultFragment fragment, @NonNull List<MessageFragment> fragments) {
        cardData.load(fragment, fragments);
        bindMultiSelect();
    }

    /**
     * Replaces the shared static listener for all cards.
     */
    public void setListener(@Nullable CardClickListener cardClickListener) {
        cardListener = cardClickListener;
    }

    /**
     * Also replaces a shared static listener.
     */
    public void setMultiselectCardListener(@Nullable MultiSelectListener onToggleSelectAllButtonListener) {
        multiSelectListener = onToggleSelectAllButtonListener;
    }

    /**
     * Sets only this view's listener.
     */
    public void setOnFragmentSelectedlistener(@Nullable OnFragmentSelectedListener fragmentSelectedlistener) {
        fragmentSelectedListener = fragmentSelectedlistener;
    }

    public interface CardClickListener {

        /**
         * Receives a fragment that was marked selected just before the call.
         */
        void onCardClicked(@NonNull CarouselCardDefaultFragment cardFragment);
    }

    public interface MultiSelectListener {

        /**
         * isChecked and isUnchecked are always opposite values when called from this class, and
         * size is always 2.
         */
        void onMultiSelectChanged(@NonNull List<MessageFragment> fragments, @NonNull MessageFragment messageFragment,
                                  boolean isChecked, boolean isUnchecked, int size);
    }

    public interface OnFragmentSelectedListener {
        /**
         * Called when the multi-select box becomes checked, and onDeselected when it is cleared.
         */
        void onSelected(@NonNull CarouselCardDefaultFragment cardFragment);

        void onDeselected(@NonNull CarouselCardDefaultFragment carouselCardDefaultFragment);
    }
}
