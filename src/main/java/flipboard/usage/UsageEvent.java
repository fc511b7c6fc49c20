/*
 * Describes one usage event: an action, a category, a product type, a Properties snapshot taken at
 * construction, and a map of extra data. Events depend on the static sharedUsageManager, which
 * must be assigned before any constructor runs. Callers fill an event through set calls and then
 * hand it back to that manager with submit. The nested enums list the allowed actions, categories,
 * data keys and value vocabularies; CommonEventData keys are stored under their constant names.
 */
package flipboard.usage;

import java.util.HashMap;
import java.util.Map;

public class UsageEvent {

    /**
     * These are the common event_data keys; set(CommonEventData, ...) stores each one under its
     * enum name.
     */
    public static enum CommonEventData {
        section_id,
        item_id,

        item_type,

        magazine_list,
        magazine_id,
        magazine_type,
        magazine_name,
        magazine_category,

        sponsored_campaign,
        item_sponsored_campaign,

        partner_id,
        item_partner_id,
        partner_paywall_status,
        partner_paywall_access_level,

        target_id,

        url,
        source,

        type,
        display_style,
        item_density_override,

        method,

        page_num,
        number_items,
        tap_count,
        flip_count,
        time_spent,
        layout_time_spent,

        success,

        // used by crash_report
        nav_from,

        server_properties,

        view_count,
        num_items,

        search_term,
        app_list,

        lat,
        lon,
    }

    public static enum EventAction {
        display_item,
        enter,
        viewed,
        exit,
        activated,
        flip_response_dialog,
        flip_response_also_flipped_tap,
        like,
        unlike,
        show_default_mag_opts,
        flip_to_default_mag,
        subscribe,
        unsubscribe,
        show_user_profile,
        social_card_view,
        flip,
        tap_flip,
        create,
        add_to_cart,
        view_cart,

        schedule_notification,
        click_notification,

        share,
        comment,
        system_notification,
        trigger_notification,
        receive,

        navigate,
        follow,
        unfollow,
        hint,
        hint_dismiss,
        hint_tap,

        pagebox_tap,
        show_find_friends,
        connect_find_friends,
        follow_all_find_friends,
        pagebox_display,

        exit_signup,
        enter_signup,
        exit_signin,
        enter_signin,

        push_message,
        open_flipboard,

        click,
        save_image,
        read_later,

        invite_contributor,
        compose,
        mute,
        receive_contributor_invite,
        accept_contributor_invite,
        display_page,

        tap,
        crash_report,
        unwanted,
        timing,
        login
    }

    public static enum EventCategory {
        section,
        firstlaunch,
        app,
        alert,
        magazine,
        item,
        system_notification,
        general,
        push_message,
        search,
        social,
        widget,
        email,
        partner,
        performance,
        toc
    }

    public final EventAction event_action;

    public final EventCategory event_category;

    public Properties properties;

    /**
     * set never stores a null value; it removes the key instead.
     */
    public Map<String, Object> event_data;

    public final ProductType prod_type;

    /**
     * Shared by all events and read by both constructors and by submit. If it is unassigned,
     * creating or submitting an event throws NullPointerException.
     */
    public static UsageManager sharedUsageManager;

    public UsageEvent(EventAction eventAction, EventCategory category) {
        // Takes the product type from the shared manager, for example android for
        // FlipboardUsageManager.
        this(eventAction, category, sharedUsageManager.getProductType());
    }

    public UsageEvent(EventAction eventAction, EventCategory category, ProductType prod_type) {
        event_action = eventAction;
        event_category = category;
        // The snapshot, including its timestamp, is taken here at construction, not at submit.
        properties = new Properties(sharedUsageManager);
        event_data = new HashMap<String, Object>();
        this.prod_type = prod_type;
    }

    /**
     * A null key is ignored, a null value deletes any earlier value for that key, and a repeated
     * key overwrites the old value.
     */
    public void set(String key, Object value) {
        if (key != null) {
            if (value == null) {
                event_data.remove(key);
            }
            else {
                event_data.put(key, value);
            }
        }
    }

    /**
     * Returns this so calls can be chained. Unlike the String overload, a null key throws because
     * toString is called on it.
     */
    public UsageEvent set(CommonEventData key, Object value) {
        set(key.toString(), value);
        return this;
    }

    public static enum AppEnterNavFrom {
        sstream,
        web,
        widget,
        push_notification,
        share,
        system_settings,
        reminder_notification,
        flipboard_data_lib,
        facebook_app
    }

    public static enum SearchNavFrom {
        topic_picker,
        main_search
    }

    public static enum SectionNavFrom {
        toc,
        search,
        section_item,
        startup,
        simple_content_guide,
        fast_section_switcher,
        content_guide,
        content_guide_brick,
        layout,
        pagebox,
        background,
        topic_tag,
        samsung_my_magazine,
        tab,
        first_time_startup,
        profile
    }

    public static enum DetailItemNavFrom {
        layout
    }

    public static enum FlipItemNavFrom {
        layout,
        detail,
        widget,
        other_app,
        link_mode,
        social_card,
        cover_page
    }

    public static enum SocialCardNavFrom {
        detail_button,
        layout_button,
        layout_item
    }

    public static enum EventDataType {
        first_flip, also_flipped, public_mag, private_mag
    }

    public static enum EventDataMethod {
        without_caption, with_caption
    }

    public static enum EventDataDisplayStyle {
        display, hide
    }

    public static enum SourceData {
        id, service_id, original_id, original_service_id
    }

    public static enum FollowFrom {
        pagebox,
        user_profile_layout,
        profile,
        user_rec,
        find_friends,
        reflip_list,
        likes_list,
        self_followers_list,
        followers_list,
        find_friends_contacts,
        find_friends_flipboard,
        find_friends_facebook,
        find_friends_twitter,
        find_friends_googleplus,
        social_card,
        notifications_list,
        house_ad,
        hint,
        flip_feed,
        topic_picker,
        social_login,
        first_launch,
        sstream_default,
        briefing_default,
        default_toc,
        app_link
    }

    /**
     * Constructors without an explicit type use the one reported by the shared manager.
     */
    public static enum ProductType {
        android,
        briefing,
        notification,
    }

    public static enum MethodEventData {
        new_user, existing_user
    }

    /**
     * Hands the event to the shared manager, which uploads it at once or caches it if sending
     * fails.
     */
    public void submit() {
        sharedUsageManager.submit(this);
    }
}
