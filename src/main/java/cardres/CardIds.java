/*
 * Copies view ids from the app's generated R class into constants of the same names, so code in
 * other packages can reach them through one holder instead of importing R.
 */
package cardres;

import yo.app.R;

/** The card screen's view ids. */
public final class CardIds {
    /**
     * Each constant mirrors the R.id field of the same name, so either name finds the same view.
     */
    public static final int reply_fragment_container = R.id.reply_fragment_container;
    public static final int cover_container = R.id.cover_container;
    public static final int server_info_container = R.id.server_info_container;
    public static final int cover_image = R.id.cover_image;
    public static final int title = R.id.title;
    public static final int container = R.id.container;
    public static final int comments_panel = R.id.comments_panel;
    public static final int secondary_panel = R.id.secondary_panel;
    public static final int comments_section = R.id.comments_section;
    public static final int empty_state = R.id.empty_state;
    public static final int rewarded_video_panel = R.id.rewarded_video_panel;
    public static final int rewarded_video_description = R.id.rewarded_video_description;
    public static final int rewarded_video_button = R.id.rewarded_video_button;
    public static final int action_button = R.id.action_button;
    public static final int secondary_button = R.id.secondary_button;
    public static final int progress_view = R.id.progress_view;
    public static final int switch_container = R.id.switch_container;
    public static final int cover_frame = R.id.cover_frame;
    public static final int toolbar = R.id.toolbar;
    public static final int binding_property = R.id.binding_property;
    public static final int login_button = R.id.login_button;
    public static final int logout_button = R.id.logout_button;

    /**
     * The private constructor keeps the holder from being instantiated outside the class.
     */
    private CardIds() {
    }
}
