/*
 * Shows a cloud of topics, lets the user search for more and pick some, then acts on the picks
 * when Done is tapped. The Done handler checks the cloud's minimum count and turns the selected
 * TopicInfo values into numbered FirstRunSection objects. It either hands them to a listener, or
 * follows them itself on an io thread and then finishes the activity. Touches on the search bar
 * and cloud switch a search mode on and off, and onResults fills the cloud with topic results.
 * existingUser, selectionSubmitted and pickerCompleted are set by the Done handler and read by
 * onPageExit, which logs the exit usage event.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLSearchBar;
import flipboard.gui.FLSearchBar$SearchResultObserver;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.firstrun.CategoryPickerCloud;
import flipboard.gui.firstrun.CategoryPickerCloudRecommendedTopicsSubscriber;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.model.FirstRunSection;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A Fragment that displays the first-run Category Picker screen
 */
public class CategoryPickerFragment extends FlipboardFragment implements
        FLSearchBar$SearchResultObserver {

    /**
     * Holds the current selection and the minimum count; the Done handler, closeSearch and
     * onPageExit all read the selection from here.
     */
    CategoryPickerCloud cloud;
    FLTextView doneButton;
    FLTextView searchHintView;
    FLTextView selectionCountView;
    FLSearchBar searchBar;
    /**
     * Set only when Done is tapped; it picks the method reported by onPageExit and suppresses the
     * minimum-count toast.
     */
    boolean existingUser;
    /**
     * True after a Done tap with enough topics; onPageExit reports it as success and resets it to
     * false at the end of every call.
     */
    boolean selectionSubmitted;
    /**
     * Once true, later onPageExit calls log no exit event.
     */
    public boolean pickerCompleted;

    /**
     * When null, the fragment follows the sections itself and finishes the activity.
     */
    CategoryPickerListener listener;
    /**
     * Mirrors the last onVisibilityChanged value; onPageExit logs only while it is true.
     */
    private boolean visible;
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            // A syncable user counts as existing unless the bundled home feed experiment's topic
            // picker flow is active.
            existingUser = FlipboardManager.instance.user.isSyncable() && !BundledHomeFeedDialogExperiment.isInTopicPickerFlow();
            final Collection<TopicInfo> topicSelection = cloud.getSelectedTopics().values();
            // Example: with a minimum of 3 and 2 topics selected, nothing is submitted, and a
            // toast appears only when existingUser is false.
            if (topicSelection.size() >= cloud.minimumCount) {
                selectionSubmitted = true;
                int msgId;
                // A syncable user sees a saving message; otherwise a pending sync shows an
                // updating message; otherwise 0 means no progress dialog.
                if (flipboardManager.user.isSyncable()) {
                    msgId = R.string.saving_topics;
                } else if (FlipboardManager.instance.pendingSync) {
                    msgId = R.string.updating_sections;
                } else {
                    msgId = 0;
                }

                if (msgId != 0) {
                    AndroidUtil.showProgressDialog((FlipboardActivity) getActivity(), getResources().getString(msgId));
                }

                // A HashSet keeps no order, so each section's position string carries the
                // selection order instead: three topics get "0", "1" and "2".
                final Set<FirstRunSection> sectionSelection = new HashSet<FirstRunSection>();
                int position = 0;
                for (TopicInfo topic : topicSelection) {
                    FirstRunSection section = new FirstRunSection();
                    section.title = topic.title;
                    section.remoteid = topic.remoteid;
                    section.position = String.valueOf(position++);
                    section.feedType = topic.feedType;
                    sectionSelection.add(section);
                }
                // With a listener, all following and navigation is left to it.
                if (listener != null) {
                    listener.onCategoriesPicked(sectionSelection, v);
                } else {
                    // doOnNext runs on an io thread for the single user, so the section adds stay
                    // off the main thread.
                    Observable.from(new User[]{FlipboardManager.instance.user})
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Action1<User>() {
                                @Override
                                public void call(User user) {
                                    int index = 0;
                                    for (FirstRunSection section : sectionSelection) {
                                        // The third argument is true only on the last section
                                        // (index == size - 1); with 3 sections only the third call
                                        // passes true.
                                        user.addSection(new Section(section, section.title), true, index == sectionSelection.size() - 1, UsageEvent.FollowFrom.topic_picker);
                                        index++;
                                        // The increment happens on the io thread, so it takes the
                                        // fragment's lock; onPageEnter later reads the count.
                                        synchronized (CategoryPickerFragment.this) {
                                            followedCount++;
                                        }
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    FragmentActivity activity = getActivity();
                                    // The fragment may have been detached while sections were
                                    // added, leaving no activity to start from or finish.
                                    if (activity != null) {
                                        // In the topic picker flow, account creation is opened
                                        // before the current activity finishes.
                                        if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
                                            Intent intent = new Intent(activity, CreateAccountActivity.class);
                                            startActivity(intent);
                                        }

                                        activity.finish();
                                    }
                                }
                            }).subscribe();
                }
            } else if (!existingUser) {
                // The minimum count is formatted into the notice text.
                String msg = Format.format(getResources().getString(R.string.category_picker_minimum), cloud.minimumCount);
                FLToast.showNotice((FlipboardActivity)getActivity(), msg);
            }
        }
    };
    /**
     * Counts sections added through the fragment's own path; it stays 0 when a listener handles
     * the picks.
     */
    int followedCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The done button and count view are handed to the cloud so it can update them as topics
        // are selected.
        View category_picker_screen = inflater.inflate(R.layout.category_picker, container, false);
        cloud = (CategoryPickerCloud) category_picker_screen.findViewById(R.id.category_picker);
        doneButton = (FLTextView) category_picker_screen.findViewById(R.id.category_picker_done_button);
        doneButton.setOnClickListener(doneClickListener);
        selectionCountView = (FLTextView) category_picker_screen.findViewById(R.id.category_picker_selection_count);
        cloud.setClearButtonAndStatusText(selectionCountView, doneButton);
        searchBar = (FLSearchBar) category_picker_screen.findViewById(R.id.category_picker_search);
        searchHintView = (FLTextView) category_picker_screen.findViewById(R.id.category_picker_search_hint);

        searchBar.setSearchResultObserver(this);
        // Touching an empty search bar enters search mode: the cloud is emptied, a cancel hint
        // shows, and the done button and count hide. The touch is still passed to
        // searchBar.onTouch.
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchBar.getText().length() == 0) {
                    cloud.clearTopics();

                    searchHintView.setVisibility(View.VISIBLE);
                    searchHintView.setText(getResources().getString(R.string.cancel));

                    doneButton.setVisibility(View.GONE);
                    selectionCountView.setVisibility(View.GONE);
                }
                return searchBar.onTouch(v, event);
            }
        });
        cloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the keyboard is hidden, and an empty search leaves search mode.
                // Returning false lets the cloud still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    if (searchBar.getText().length() == 0) {
                        closeSearch();
                    }
                }
                return false;
            }
        });

        searchBar.setKeyBoardCloseListener(new FLEditText.OnKeyBoardCloseListener() {
            @Override
            public void onKeyBoardClose() {
                // Unlike the touch listener, text of only spaces also counts as empty here.
                if (searchBar.getText().toString().trim().length() == 0) {
                    closeSearch();
                }
            }
        });

        cloud.setSearchHintView(searchHintView, searchBar);
        cloud.requestFocus();

        // The flag comes from newInAppInstance; recommended topics are loaded only for users with
        // a Flipboard account, and everyone else gets the cloud's own topic fetch.
        boolean recommendedTopics = getArguments() != null && getArguments().getBoolean("is_inapp_picker");
        if (recommendedTopics && !FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            FlapClient.getNetwork().getRecommendedTopics(true, 400).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CategoryPickerCloudRecommendedTopicsSubscriber(cloud));
        } else {
            cloud.fetchTopics();
        }
        return category_picker_screen;
    }

    /**
     * Returns false and changes nothing if views are not yet created or search mode is not on.
     * Otherwise it clears the text and reloads the cloud with the selected topics, replacing
     * search results. The result tells callers whether search mode was closed.
     */
    public final boolean closeSearch() {
        if (cloud != null && cloud.isSearchHintVisible()) {
            searchBar.setText("");
            cloud.loadTopics(cloud.getSelectedTopics());

            searchHintView.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            selectionCountView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public final void onResults(List<SearchResultCategory> results, boolean isFinal, long searchStartMs) {
        // Elapsed milliseconds since the search began, logged as time_spent.
        long searchTimeSeconds = System.currentTimeMillis() - searchStartMs;
        final List<TopicInfo> topics = new ArrayList<TopicInfo>();
        int topicCount = 0;
        // Counts every result category, not only topic ones.
        int categoryCount = results.size();
        for (SearchResultCategory category : results) {
            // Only categories named "topic", ignoring case, become TopicInfo. Example: a topic
            // category with 4 items plus one other category gives topicCount 4 and categoryCount
            // 2.
            if (category.category.equalsIgnoreCase("topic")) {
                topicCount += category.searchResultItems.size();
                for (SearchResultItem result : category.searchResultItems) {
                    TopicInfo topicInfo = new TopicInfo();
                    topicInfo.feedType = "topic";
                    topicInfo.remoteid = (String) result.remoteid;
                    topicInfo.title = result.title;
                    topics.add(topicInfo);
                }
            }
        }
        // Checks only the first category's name for the top-result marker.
        boolean topResultOffered = !results.isEmpty() && results.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);

        // Only non-final results are logged here, always with success set.
        if (!isFinal) {
            logInitialSearch(searchTimeSeconds, searchBar.getText().toString(), topicCount, topResultOffered, categoryCount, true);
        }

        // The cloud is changed on the main thread through runOnMainThread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Topics are shown when any were found or more results may follow; a final result
                // with no topics empties the cloud.
                if (!topics.isEmpty() || !isFinal) {
                    cloud.showTopics(topics, false, true);
                } else {
                    cloud.clearTopics();
                }
            }
        });
    }

    @Override
    public final void onError(long searchStartMs) {
        // A failed search is logged with zero counts and success 0.
        logInitialSearch(System.currentTimeMillis() - searchStartMs, searchBar.getText().toString(), 0, false, 0, false);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Each time the page becomes visible an enter event is logged, with the method taken from
        // the user's current sync state.
        if (visible) {
            this.visible = true;
            UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
            usageEvent.set(UsageEvent.CommonEventData.type, FirstRunView$PageType.category_selector);
            if (FlipboardManager.instance.user.isSyncable()) {
                usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            } else {
                usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            }
            usageEvent.submit();
        } else {
            // On hiding, the keyboard is closed and search mode is left, so the page returns out
            // of search mode.
            this.visible = false;
            if (getActivity() != null) {
                //hide keyboard when page is not visible anymore
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                closeSearch();
            }
        }
    }

    @Override
    public final void onPageExit() {
        super.onPageExit();
        // tap_count is the number of selected topics and number_items the number shown in the
        // cloud.
        if (visible && !pickerCompleted) {
            UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            usageEvent.set(UsageEvent.CommonEventData.type, FirstRunView$PageType.category_selector);
            if (existingUser) {
                usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            } else {
                usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            }
            int tapCount = cloud.getSelectedTopics().size();
            usageEvent.set(UsageEvent.CommonEventData.tap_count, tapCount);
            usageEvent.set(UsageEvent.CommonEventData.number_items, Integer.valueOf(cloud.getShownItemsCount()));

            if (selectionSubmitted) {
                usageEvent.set(UsageEvent.CommonEventData.success, 1);
            } else {
                usageEvent.set(UsageEvent.CommonEventData.success, 0);
            }

            // After the first successful submit, later exits are not logged again.
            if (selectionSubmitted) {
                pickerCompleted = true;
            }
            usageEvent.submit();
        }
        // Reset on every exit, so leaving again without a new Done tap reports success 0.
        selectionSubmitted = false;
    }

    @Override
    public final void onPageEnter() {
        super.onPageEnter();
        // If the experiment flow followed nothing through this fragment, default sections are
        // fetched; the flow flag is then cleared on every page entry.
        if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow() && followedCount == 0) {
            BundledHomeFeedOnboarding.fetchDefaultSections();
        }
        BundledHomeFeedDialogExperiment.setInTopicPickerFlow(false);
    }

    /**
     * Receives the numbered sections and the view that was tapped.
     */
    public interface CategoryPickerListener {
        void onCategoriesPicked(Set<FirstRunSection> sections, View v);
    }

    public static CategoryPickerFragment newInstance() {
        return new CategoryPickerFragment();
    }

    /**
     * The argument makes onCreateView try recommended topics instead of the cloud's own fetch.
     */
    public static CategoryPickerFragment newInAppInstance() {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle args = new Bundle(1);
        args.putBoolean("is_inapp_picker", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and submits one search receive event; the booleans become 1 or 0, and two values use
     * plain string keys.
     */
    private static void logInitialSearch(long searchTimeMs, String searchTerm, int topicCount, boolean topResultOffered, int categoryCount, boolean success) {
        final UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.receive,
                UsageEvent.EventCategory.search);

        usageEvent.set(UsageEvent.CommonEventData.number_items, Integer.valueOf(topicCount));
        usageEvent.set(UsageEvent.CommonEventData.item_type, "initial_search");
        usageEvent.set(UsageEvent.CommonEventData.nav_from, "topic_picker");
        usageEvent.set(UsageEvent.CommonEventData.success, success ? 1 : 0);
        usageEvent.set(UsageEvent.CommonEventData.time_spent, searchTimeMs);
        usageEvent.set(UsageEvent.CommonEventData.search_term, searchTerm);
        usageEvent.set("top_result_offered", topResultOffered ? 1 : 0);
        usageEvent.set("number_categories", categoryCount);
        usageEvent.submit();
    }
}
