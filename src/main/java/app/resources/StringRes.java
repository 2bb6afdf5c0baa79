/*
 * Maps string names to fixed int identifiers through read-only static fields, with no methods.
 * Fields without an initializer are assigned in the static block, and the values rise with the
 * names' order, 2131820570 through 2131820596 without a gap, then 2131820798 and 2131820801.
 */
package app.resources;

public final class StringRes {
	public static final int abc_action_bar_home_description = 2131820570;
	/**
	 * Blank final set in the static block to 2131820571, between abc_action_bar_home_description
	 * (2131820570) and abc_action_menu_overflow_description (2131820572).
	 */
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131820572;
	public static final int abc_action_mode_done = 2131820573;
	public static final int abc_activity_chooser_view_see_all = 2131820574;
	public static final int abc_activitychooserview_choose_application = 2131820575;
	public static final int abc_capital_off = 2131820576;
	public static final int abc_capital_on = 2131820577;
	/**
	 * The shortcut-label fields from here to abc_prepend_shortcut_label take the consecutive
	 * values 2131820578 to 2131820587, all assigned in the static block.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131820588;
	public static final int abc_searchview_description_clear = 2131820589;
	public static final int abc_searchview_description_query = 2131820590;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131820592;
	public static final int abc_searchview_description_voice = 2131820593;
	public static final int abc_shareactionprovider_share_with = 2131820594;
	public static final int abc_shareactionprovider_share_with_application = 2131820595;
	public static final int abc_toolbar_collapse_description = 2131820596;
	/**
	 * 2131820798 jumps far past abc_toolbar_collapse_description (2131820596); no field here holds
	 * the values in between.
	 */
	public static final int search_menu_title = 2131820798;
	public static final int status_bar_notification_info_overflow = 2131820801;

	static {
		// Assignments run once at class initialisation, while the constants with declared values
		// are copied into readers at compile time.
		abc_action_bar_up_description = 2131820571;
		abc_menu_alt_shortcut_label = 2131820578;
		abc_menu_ctrl_shortcut_label = 2131820579;
		abc_menu_delete_shortcut_label = 2131820580;
		abc_menu_enter_shortcut_label = 2131820581;
		abc_menu_function_shortcut_label = 2131820582;
		abc_menu_meta_shortcut_label = 2131820583;
		abc_menu_shift_shortcut_label = 2131820584;
		abc_menu_space_shortcut_label = 2131820585;
		abc_menu_sym_shortcut_label = 2131820586;
		abc_prepend_shortcut_label = 2131820587;
		abc_searchview_description_search = 2131820591;
	}
}
