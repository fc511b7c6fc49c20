/*
 * Shows the user's profile page: with a "flipboard" account it builds a magazine grid under a
 * profile header, otherwise a login view with the same header plus create-account and login
 * buttons. Observers registered in onCreate and removed in onDestroy push account and magazine
 * changes onto the main thread, and account creation triggers reloadContentView to rebuild the
 * content. Header metric taps go through onMetricClick to a followers list, a grid scroll or the
 * articles section.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLDynamicGridView.FLDynamicGridAdapter;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.OnMetricClickListener;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;

/**
 * User profile page.
 */
public class ProfileFragmentScrolling extends FlipboardFragment implements OnMetricClickListener {

    /**
     * Set by ButterKnife injection in createContentView, from the separate header layout or from
     * the login layout, and cleared by the injector's reset.
     */
    protected ProfileHeaderView headerView;
    /**
     * Only created when the user has a flipboard account; stays null when the login view is built
     * first.
     */
    MagazineGridComponent magazineGrid;
    FrameLayout container;
    private ProfileFragmentScrolling$SectionsAndAccountObserver sectionsAndAccountObserver = new ProfileFragmentScrolling$SectionsAndAccountObserver(this);
    private ProfileFragmentScrolling$UserObserver userObserver = new ProfileFragmentScrolling$UserObserver(this);

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are undone in onDestroy; without that the manager and user would
        // keep this fragment reachable.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);
        FlipboardManager.instance.user.addObserver(userObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(getActivity());
        this.container.addView(createContentView(inflater, this.container));
        return this.container;
    }

    View createContentView(LayoutInflater inflater, ViewGroup container) {
        User user = FlipboardManager.instance.user;
        final Account account = user.getAccount("flipboard");

        View rootView;
        if (account != null) {
            rootView = inflater.inflate(R.layout.profile_fragment_scrolling_view, container, false);

            View header = inflater.inflate(R.layout.profile_header_view, null);
            // Binds headerView and the find-friends and settings clicks from the header layout, so
            // those ids must exist in it.
            ButterKnife.inject(this, header);

            FLDynamicGridView grid = (FLDynamicGridView) rootView.findViewById(R.id.grid);
            magazineGrid = new MagazineGridComponent((FlipboardActivity) getActivity(), grid);
            magazineGrid.sectionId = UsageEvent.SectionNavFrom.profile.name();
            magazineGrid.setHeaderView(header);
        } else {
            rootView = inflater.inflate(R.layout.profile_login_view, container, false);
            // In this branch the same bindings come from the login layout, which must also contain
            // the header, find-friends and settings ids.
            ButterKnife.inject(this, rootView);
            headerView.setBackgroundColor(0xffffffff);

            ButterKnife.inject(new ProfileFragmentScrolling$AccountLoginViewClickHandler(this), rootView);
        }
        headerView.setOnMetricClickListener(this);
        headerView.setShowActionBar(false);
        // account is null here when the login view is shown.
        headerView.setAccount(account, user.uid);

        if (magazineGrid != null) {
            // Fills the grid with all of the user's magazines once the header is configured.
            magazineGrid.setMagazines(user.getAllMagazines());
        }
        return rootView;
    }

    // Rebuilds the content view on the main thread
    void reloadContentView() {
        FlipboardManager.instance.runOnMainThread(new ProfileFragmentScrolling$ReplaceContentView(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
        FlipboardManager.instance.user.removeObserver(userObserver);
    }

    @Override
    public final void onMetricClick(final Metric metric) {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        final User user = flipboardManager.user;
        // Metric taps do nothing for a user without a flipboard account; unknown metric types also
        // fall through without action.
        if (!user.hasNoFlipboardAccount()) {
            switch (metric.type) {
                case "follower":
                    Account account = user.getAccount("flipboard");
                    if (user.uid != null) {
                        ActivityUtil.openFollowersList((FlipboardActivity) getActivity(), user.uid, account.getName(), metric.raw);
                    }
                    break;
                case "magazineCount":
                    // Scroll to top of magazine grid
                    if (magazineGrid != null) {
                        FLDynamicGridView grid = magazineGrid.gridView;
                        // With a header in the adapter the target position is numColumns, e.g. 3
                        // for a three-column grid, otherwise 0; the offset from the top is 0.
                        grid.smoothScrollToPositionFromTop(
                                FLDynamicGridView.FLDynamicGridAdapter.getHeaderView(grid.adapter) == null ? 0 : grid.numColumns, 0);
                    }
                    break;
                case "articles":
                    ActivityUtil.openFlipboardSection((FlipboardActivity) getActivity());
                    break;
            }
        }
    }
}
