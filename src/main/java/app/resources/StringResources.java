/*
 * Declares a flat table of named int constants with no methods, no mutable state and no required
 * call order: callers read a field such as cancel or upload_file through the class name and get a
 * fixed int back. Every field is a static final int set from a literal, so each is a compile-time
 * constant that the Java compiler inlines into any class that references it; changing a value has
 * no effect on already-compiled callers until they are recompiled too. Names run in ASCII order
 * (capitals, then underscore, then lowercase), and values rise strictly with that order from
 * 2131689472 to 2131690083, so no two fields share a value.
 */
package app.resources;

/**
 * Marked final so it cannot be subclassed; every member is static, so callers use
 * StringResources.someName and never need an instance.
 */
public final class StringResources {
  /**
   * Holds 2131689472, the lowest value in the class, and not a count of characters: like every
   * field here it is one entry in a single ascending run of keys.
   */
  public static final int ACCOUNT_NAME_VISIBLE_LENGTH = 2131689472;
  /**
   * The value is 2131689474, not a duration; read as milliseconds it would be about 24.7 days
   * (2131689474 / 1000 / 86400), so treat it only as a key from the same run as its neighbours.
   */
  public static final int DEFAULT_VOLLEY_TIMEOUT = 2131689474;

  /**
   * The five FILE_MANAGER_ fields take the consecutive values 2131689475 to 2131689479 in name
   * order (CONVERT, EXTRACT, PLAY, SHARD, UPLOAD), not in any order of operations.
   */
  public static final int FILE_MANAGER_CONVERT_TIMEOUT = 2131689475;
  public static final int FILE_MANAGER_EXTRACT_TIMEOUT = 2131689476;
  public static final int FILE_MANAGER_PLAY_TIMEOUT = 2131689477;
  public static final int FILE_MANAGER_SHARD_TIMEOUT = 2131689478;
  public static final int FILE_MANAGER_UPLOAD_TIMEOUT = 2131689479;
  /**
   * Holds the key 2131689480, not a limit on files; a raw file count compared with this number
   * would need over two billion files to reach it.
   */
  public static final int MAX_FILES_PER_REQUEST = 2131689480;
  public static final int TIMEOUT_FOR_RUN_IN_BACKGROUND = 2131689481;
  /**
   * The all-capitals block ends here because 'P' (80) sorts before 'p' (112), so UPLOAD_CHUNK_SIZE
   * (2131689482) precedes the mixed-case Uploaded (2131689483).
   */
  public static final int UPLOAD_CHUNK_SIZE = 2131689482;

  public static final int Uploaded = 2131689483;
  /**
   * A Java identifier cannot begin with a digit, so the leading underscore is what makes this name
   * legal; '_' (95) sorts between capitals and lowercase, which places it after Uploaded and
   * before the abc_ block.
   */
  public static final int _1500_2000 = 2131689484;
  /**
   * Fields sharing the abc_ prefix sit together and take the unbroken run 2131689485 to 2131689511
   * only because of the alphabetical order, not because the prefix is encoded in the value.
   */
  public static final int abc_action_bar_home_description = 2131689485;
  public static final int abc_action_bar_up_description = 2131689486;
  public static final int abc_action_menu_overflow_description = 2131689487;
  public static final int abc_action_mode_done = 2131689488;

  /**
   * Sorts before abc_activitychooserview_choose_application because '_' (95) is lower than 'c'
   * (99) at the first differing character, giving it 2131689489 and the other 2131689490.
   */
  public static final int abc_activity_chooser_view_see_all = 2131689489;
  public static final int abc_activitychooserview_choose_application = 2131689490;
  public static final int abc_capital_off = 2131689491;
  public static final int abc_capital_on = 2131689492;
  public static final int abc_menu_alt_shortcut_label = 2131689493;
  public static final int abc_menu_ctrl_shortcut_label = 2131689494;
  public static final int abc_menu_delete_shortcut_label = 2131689495;
  public static final int abc_menu_enter_shortcut_label = 2131689496;
  public static final int abc_menu_function_shortcut_label = 2131689497;
  public static final int abc_menu_meta_shortcut_label = 2131689498;
  public static final int abc_menu_shift_shortcut_label = 2131689499;
  public static final int abc_menu_space_shortcut_label = 2131689500;
  public static final int abc_menu_sym_shortcut_label = 2131689501;

  /**
   * abc_prepend_shortcut_label follows every abc_menu_ entry because 'p' follows 'm', and it
   * continues the run without a break at 2131689502.
   */
  public static final int abc_prepend_shortcut_label = 2131689502;
  public static final int abc_search_hint = 2131689503;
  public static final int abc_searchview_description_clear = 2131689504;
  public static final int abc_searchview_description_query = 2131689505;
  public static final int abc_searchview_description_search = 2131689506;
  public static final int abc_searchview_description_submit = 2131689507;
  public static final int abc_searchview_description_voice = 2131689508;
  public static final int abc_shareactionprovider_share_with = 2131689509;
  public static final int abc_shareactionprovider_share_with_application = 2131689510;
  public static final int abc_toolbar_collapse_description = 2131689511;
  public static final int about_us = 2131689512;
  /**
   * Shows the ordering rule at work: accountName (2131689513) comes before account_summary
   * (2131689514) and accounts (2131689515) because 'N' (78) sorts below '_' (95), which in turn
   * sorts below 's'.
   */
  public static final int accountName = 2131689513;
  public static final int account_summary = 2131689514;
  public static final int accounts = 2131689515;
  public static final int action = 2131689516;
  public static final int action_sign_in_short = 2131689517;
  public static final int add = 2131689518;
  public static final int add_a_message_optional = 2131689519;
  public static final int add_a_new_drive = 2131689520;
  public static final int add_filter = 2131689521;
  public static final int add_filter_error_message = 2131689522;
  public static final int add_filter_success_message = 2131689523;
  public static final int add_user = 2131689524;
  public static final int already_have_an_account_swipe_left_to_login = 2131689525;
  /**
   * Values are not contiguous: already_have_an_account_swipe_left_to_login is 2131689525 and this
   * field is 2131689527, so a key cannot be found by adding one to the field above it.
   */
  public static final int app_crash_error = 2131689527;
  public static final int app_name = 2131689528;
  /**
   * Follows app_name because '_' sorts below 'b'; its value 2131689529 is then followed by blog at
   * 2131689531, another step of two rather than one.
   */
  public static final int appbar_scrolling_view_behavior = 2131689529;
  public static final int blog = 2131689531;
  public static final int bottom_sheet_behavior = 2131689532;
  /**
   * Holds only the int key 2131689534; no client id text appears in this class.
   */
  public static final int box_client_id = 2131689534;

  /**
   * Reading this field yields the int 2131689535 and nothing else; no secret text is stored here.
   */
  public static final int box_client_secret = 2131689535;
  public static final int box_redirect_url = 2131689536;
  public static final int box_service_url = 2131689537;
  /**
   * The run jumps from box_service_url at 2131689537 to 2131689589 here, a step of 52, so position
   * in the list says nothing exact about the value.
   */
  public static final int calculating_checksum = 2131689589;
  public static final int cancel = 2131689590;
  public static final int change = 2131689635;
  public static final int change_language = 2131689636;
  public static final int change_permissions = 2131689637;
  public static final int character_counter_content_description = 2131689638;
  /**
   * An int key, not a pattern string; any placeholder text tied to it is not held in this class.
   */
  public static final int character_counter_pattern = 2131689639;
  public static final int checksum = 2131689640;
  public static final int chinese = 2131689641;

  public static final int choose_media_format = 2131689642;
  public static final int clear_all = 2131689643;
  public static final int click_video = 2131689644;
  public static final int close = 2131689645;
  /**
   * The common_google_play_services_ fields occupy the unbroken run 2131689646 to 2131689660,
   * ordered so that update_title precedes updating_text because 'e' sorts below 'i'.
   */
  public static final int common_google_play_services_enable_button = 2131689646;
  public static final int common_google_play_services_enable_text = 2131689647;
  public static final int common_google_play_services_enable_title = 2131689648;
  public static final int common_google_play_services_install_button = 2131689649;
  public static final int common_google_play_services_install_text = 2131689650;
  public static final int common_google_play_services_install_title = 2131689651;
  public static final int common_google_play_services_notification_channel_name = 2131689652;
  public static final int common_google_play_services_notification_ticker = 2131689653;
  public static final int common_google_play_services_unknown_issue = 2131689654;
  public static final int common_google_play_services_unsupported_text = 2131689655;
  public static final int common_google_play_services_update_button = 2131689656;
  public static final int common_google_play_services_update_text = 2131689657;
  public static final int common_google_play_services_update_title = 2131689658;
  public static final int common_google_play_services_updating_text = 2131689659;
  public static final int common_google_play_services_wear_update_text = 2131689660;
  public static final int common_open_on_phone = 2131689661;
  public static final int common_signin_button_text = 2131689662;
  public static final int common_signin_button_text_long = 2131689663;
  public static final int compress = 2131689664;
  public static final int compress_extension = 2131689665;
  public static final int contacts = 2131689666;

  /**
   * Like every _url field here, this holds an int key (2131689667), not a URL; building a request
   * needs the text looked up from that key.
   */
  public static final int contacts_controller_url = 2131689667;
  public static final int contacts_encrypted_message = 2131689668;
  public static final int contacts_found = 2131689669;
  public static final int contacts_permission_read = 2131689670;
  public static final int contacts_permission_write = 2131689671;
  public static final int contacts_save_failure = 2131689672;
  public static final int contacts_saved_successfully = 2131689673;
  public static final int contacts_upload_failure = 2131689674;
  public static final int contacts_uploaded_successfully = 2131689675;
  public static final int convert = 2131689676;
  public static final int copy = 2131689677;
  public static final int could_not_fetch_contacts = 2131689678;
  public static final int could_not_fetch_drive_list = 2131689679;
  public static final int crash_report_url = 2131689680;
  /**
   * createFolder (2131689681), createFolderName (2131689682) and create_sharing_link (2131689683)
   * fall in that order because 'F' (70) sorts below '_' (95).
   */
  public static final int createFolder = 2131689681;
  public static final int createFolderName = 2131689682;
  public static final int create_sharing_link = 2131689683;
  public static final int dark_theme = 2131689684;

  /**
   * After this field at 2131689685 the next value is date at 2131689689, a step of four.
   */
  public static final int dashboard_service_url = 2131689685;
  public static final int date = 2131689689;
  /**
   * Because the field is an int, passing it where a date-pattern String is expected fails to
   * compile; the pattern text has to be resolved from the key first.
   */
  public static final int date_format = 2131689690;
  public static final int decrypt = 2131689691;
  public static final int decrypt_key_cannot_be_blank = 2131689692;
  public static final int default_role = 2131689693;
  /**
   * delete is 2131689695 while default_role above it is 2131689693, another non-unit step in the
   * run.
   */
  public static final int delete = 2131689695;
  public static final int delete_device_confirmation = 2131689696;
  public static final int delete_drive_confirmation = 2131689697;

  public static final int delete_files_confirmation = 2131689698;
  public static final int delete_filter_confirmation = 2131689699;
  public static final int delete_single_file_confirmation = 2131689700;
  public static final int deselect_all = 2131689701;
  public static final int destination_account = 2131689702;
  public static final int destination_path = 2131689703;
  public static final int details = 2131689704;
  public static final int display_login = 2131689705;
  public static final int display_login_message = 2131689706;
  public static final int don_t_have_an_account_swipe_right_to_sign_up = 2131689707;
  public static final int download = 2131689708;
  public static final int download_as_zip = 2131689709;

  public static final int download_pro_version = 2131689710;
  public static final int drive_name = 2131689711;
  /**
   * dropbox_client_id (2131689716) and dropbox_pro_client_id (2131689717) are separate keys, so
   * swapping one for the other in a caller changes which entry is read.
   */
  public static final int dropbox_client_id = 2131689716;
  public static final int dropbox_pro_client_id = 2131689717;
  public static final int dropbox_service_url = 2131689718;
  public static final int dropbox_team_folder_share = 2131689719;
  public static final int dutch = 2131689720;
  public static final int edit = 2131689721;
  public static final int edit_display_name_url = 2131689722;
  /**
   * editable_ fields come after edit_display_name_url because '_' (95) sorts below 'a' (97);
   * within the group, _operations entries precede editable_file_pattern since 'o' sorts below 'p'.
   */
  public static final int editable_file_operations = 2131689723;

  public static final int editable_file_operations_pro = 2131689724;
  public static final int editable_file_operations_pro_shard = 2131689725;
  public static final int editable_file_pattern = 2131689726;
  public static final int email = 2131689727;
  public static final int encrypt = 2131689728;
  public static final int encrypt_extension = 2131689729;
  public static final int encrypt_key_cannot_be_blank = 2131689730;
  public static final int english = 2131689731;
  public static final int enter_access_key = 2131689732;
  public static final int enter_decrypt_key = 2131689733;
  public static final int enter_encrypt_key = 2131689734;
  public static final int enter_name_for_compression_multi = 2131689735;
  public static final int enter_name_for_compression_single = 2131689736;

  public static final int enter_new_name_for = 2131689737;
  public static final int enter_region = 2131689738;
  public static final int enter_secret_key = 2131689739;
  public static final int enter_user_id_to_add = 2131689740;
  /**
   * The declaration wraps onto the next line but is a single field with the value 2131689741.
   */
  public static final int enter_your_email_to_get_an_email_on_how_to_change_your_password =
      2131689741;
  public static final int enter_your_username_and_password_to_enter_the_cloud = 2131689742;
  public static final int error_cannot_move_same_path = 2131689743;
  public static final int error_invalid_filename = 2131689744;
  public static final int error_no_ids_added = 2131689745;
  public static final int error_no_permission_selected = 2131689746;
  /**
   * The run jumps from error_no_permission_selected at 2131689746 to export at 2131689787, a step
   * of 41.
   */
  public static final int export = 2131689787;
  public static final int extract = 2131689788;
  public static final int fab_transformation_scrim_behavior = 2131689789;
  public static final int fab_transformation_sheet_behavior = 2131689790;
  public static final int faq = 2131689791;
  public static final int feature_in_mivinex_pro = 2131689792;
  public static final int feedback = 2131689793;
  public static final int file_date = 2131689794;
  public static final int file_name = 2131689795;

  public static final int file_name_already_exists = 2131689796;
  public static final int file_path = 2131689797;
  /**
   * filemanager_url (2131689799) follows file_path (2131689797) because '_' sorts below 'm', and
   * skips 2131689798.
   */
  public static final int filemanager_url = 2131689799;
  public static final int files_will_be_upload_to = 2131689800;
  public static final int filter_name = 2131689801;
  public static final int folders_multiselect = 2131689803;
  public static final int forgot_password = 2131689804;
  public static final int french = 2131689805;
  public static final int gdrive_client_id = 2131689807;

  public static final int gdrive_service_url = 2131689808;
  /**
   * Within the general_file_operations family a shorter name precedes any longer name that begins
   * with it, so _pro_shard (2131689812) comes before _pro_shard_play (2131689813).
   */
  public static final int general_file_operations = 2131689809;
  public static final int general_file_operations_pro = 2131689810;
  public static final int general_file_operations_pro_play = 2131689811;
  public static final int general_file_operations_pro_shard = 2131689812;
  public static final int general_file_operations_pro_shard_play = 2131689813;
  public static final int general_file_operations_pro_unshard = 2131689814;
  public static final int general_folder_operations = 2131689815;
  public static final int generic_error = 2131689816;

  public static final int german = 2131689817;
  public static final int get_link = 2131689818;
  public static final int get_support_chats_error_message = 2131689819;
  public static final int give_feedback = 2131689820;
  public static final int gsuite_service_url = 2131689825;
  public static final int hebrew = 2131689826;
  public static final int help = 2131689827;
  public static final int hide_bottom_view_on_scroll_behavior = 2131689828;
  /**
   * Same ordering as the general_ family: _pro, then _pro_image, then _pro_image_shard, then
   * _pro_shard, values 2131689829 to 2131689832.
   */
  public static final int image_file_operations_pro = 2131689829;
  public static final int image_file_operations_pro_image = 2131689830;
  public static final int image_file_operations_pro_image_shard = 2131689831;
  public static final int image_file_operations_pro_shard = 2131689832;

  public static final int incorrect_code = 2131689834;
  public static final int incorrect_email = 2131689835;
  public static final int invalid_access_key = 2131689836;
  public static final int invalid_code = 2131689837;
  public static final int invalid_compress_extension = 2131689838;
  public static final int invalid_confirm_password = 2131689839;
  public static final int invalid_custom_view = 2131689840;
  public static final int invalid_dark_theme = 2131689841;
  public static final int invalid_date_format = 2131689842;
  public static final int invalid_email = 2131689843;
  public static final int invalid_encrypt_extension = 2131689844;
  public static final int invalid_filter_name = 2131689845;
  public static final int invalid_name = 2131689846;

  public static final int invalid_new_password = 2131689847;
  public static final int invalid_overwrite_file = 2131689848;
  public static final int invalid_password = 2131689849;
  /**
   * Sorts before invalid_secret_key because '3' (51) is far below 'e' (101), giving 2131689850
   * against 2131689851.
   */
  public static final int invalid_s3_keys = 2131689850;
  public static final int invalid_secret_key = 2131689851;
  public static final int invalid_shared_drives = 2131689852;
  public static final int invalid_smart_view = 2131689853;
  public static final int invalid_source_extension = 2131689854;
  public static final int invalid_source_name = 2131689855;
  public static final int invalid_source_size = 2131689856;
  public static final int invalid_username = 2131689857;
  public static final int italian = 2131689858;
  public static final int lang_pref_name = 2131689859;
  public static final int log_in = 2131689860;
  /**
   * log_in (2131689860) precedes login_button (2131689862) because '_' sorts below 'i'; the step
   * between them is two.
   */
  public static final int login_button = 2131689862;
  public static final int login_failed = 2131689863;
  public static final int login_pref_name = 2131689864;
  public static final int login_service_url = 2131689865;
  public static final int logout = 2131689866;
  public static final int move = 2131689868;
  /**
   * The run jumps from move at 2131689868 to 2131689893 here, a step of 25.
   */
  public static final int mtrl_chip_close_icon_content_description = 2131689893;
  public static final int multi_account_views = 2131689894;
  public static final int name = 2131689895;
  /**
   * newFolder (2131689896) and new_folder (2131689897) are distinct fields with distinct values;
   * they are not aliases of one another.
   */
  public static final int newFolder = 2131689896;
  public static final int new_folder = 2131689897;
  public static final int new_password = 2131689898;
  public static final int newpassword_service_url = 2131689899;
  public static final int next = 2131689900;
  public static final int no_children_message = 2131689901;
  public static final int no_children_message_modal = 2131689902;
  public static final int no_contacts_found = 2131689903;
  public static final int no_dest_selected = 2131689904;
  public static final int no_groups_selected = 2131689905;
  public static final int no_internet_available = 2131689906;
  public static final int no_notifications = 2131689907;
  public static final int no_search_results_message = 2131689908;
  public static final int not_an_image = 2131689909;
  /**
   * notification_count (2131689910) precedes notifications (2131689911) because '_' sorts below
   * 's'.
   */
  public static final int notification_count = 2131689910;
  public static final int notifications = 2131689911;
  public static final int notifications_url = 2131689912;
  public static final int ok = 2131689913;
  public static final int old_password = 2131689914;
  public static final int onedrive_client_id = 2131689918;
  public static final int onedrive_request = 2131689919;
  public static final int onedrive_service_url = 2131689920;
  public static final int online_support = 2131689921;

  public static final int only_files_multiselect = 2131689922;
  public static final int only_files_pro_multiselect = 2131689923;
  public static final int open = 2131689924;
  public static final int open_website = 2131689925;
  /**
   * Holds only the key 2131689926; no count of files and no message text is stored in the field.
   */
  public static final int operation_failed_for_n_files = 2131689926;
  public static final int operation_threw_an_error = 2131689927;
  public static final int overwrite_file = 2131689928;
  public static final int password_toggle_content_description = 2131689929;
  public static final int path = 2131689930;
  public static final int path_password_eye = 2131689931;
  public static final int path_password_eye_mask_strike_through = 2131689932;
  public static final int path_password_eye_mask_visible = 2131689933;
  public static final int path_password_strike_through = 2131689934;
  public static final int permissions = 2131689935;
  public static final int persian = 2131689936;
  public static final int phone = 2131689937;
  public static final int play = 2131689938;
  public static final int please_enter_your_details_to_sign_up = 2131689939;
  public static final int polish = 2131689940;
  public static final int portuguese = 2131689941;
  public static final int preview = 2131689942;
  public static final int privacy_policy = 2131689943;
  public static final int prompt_code = 2131689945;
  public static final int prompt_confirm_password = 2131689946;
  public static final int prompt_email = 2131689947;
  public static final int prompt_newpassword = 2131689948;
  public static final int prompt_password = 2131689949;
  public static final int prompt_to_exit = 2131689950;
  public static final int prompt_username = 2131689951;
  public static final int provider = 2131689952;
  public static final int read = 2131689953;
  public static final int reauthenticate = 2131689954;
  public static final int registered_drives = 2131689955;
  public static final int remaining = 2131689956;
  public static final int remember_me = 2131689957;
  public static final int remove = 2131689958;
  public static final int remove_device = 2131689959;
  public static final int remove_drive = 2131689960;
  public static final int remove_failure = 2131689961;
  public static final int remove_filter = 2131689962;
  public static final int remove_success = 2131689963;
  public static final int rename = 2131689964;
  public static final int rename_failure = 2131689965;
  public static final int rename_success = 2131689966;
  public static final int reset_password = 2131689967;
  public static final int resetpassword_service_url = 2131689968;

  public static final int run_in_background = 2131689969;
  public static final int run_in_background_confirmation = 2131689970;
  public static final int russian = 2131689971;
  /**
   * s3_bucket_operations, s3_buckets_multiselect and s3drive fall in that order because '_' sorts
   * below both 's' and 'd'.
   */
  public static final int s3_bucket_operations = 2131689972;
  public static final int s3_buckets_multiselect = 2131689973;
  public static final int s3drive = 2131689974;
  public static final int s3drive_service_url = 2131689975;
  public static final int save = 2131689976;
  public static final int save_to_device = 2131689977;
  public static final int search = 2131689978;
  public static final int search_menu_title = 2131689979;
  public static final int search_timed_out_message = 2131689980;
  public static final int search_url = 2131689981;
  public static final int select = 2131689982;
  public static final int select_access = 2131689983;
  public static final int select_all = 2131689984;
  public static final int select_destination_folder = 2131689985;
  public static final int select_destination_provider = 2131689986;
  /**
   * select_language is 2131689988 while select_destination_provider is 2131689986, so again one
   * number in between is held by no field here.
   */
  public static final int select_language = 2131689988;
  public static final int select_this = 2131689989;
  public static final int selected_items = 2131689990;
  public static final int selection = 2131689991;
  /**
   * send_invitation (2131689993) and session_expired_message (2131689995) each sit two above the
   * field before them.
   */
  public static final int send_invitation = 2131689993;
  public static final int session_expired_message = 2131689995;
  public static final int session_expired_message_from_server = 2131689996;
  public static final int shard = 2131689997;
  public static final int sharedDrive = 2131689998;
  public static final int shared_drives = 2131689999;
  /**
   * Crosses from 2131689999 to 2131690000; the run simply continues counting up with no break at
   * that boundary.
   */
  public static final int shared_with = 2131690000;
  public static final int shrink = 2131690001;
  public static final int sign_in_required = 2131690002;
  public static final int sign_up = 2131690003;
  public static final int signup_failed = 2131690004;
  public static final int signup_service_url = 2131690005;
  public static final int size = 2131690006;
  public static final int slovak = 2131690007;
  public static final int sort_desc = 2131690008;
  public static final int source_date = 2131690009;
  public static final int source_drive = 2131690010;
  public static final int source_extension = 2131690011;
  public static final int source_label = 2131690012;
  public static final int source_name = 2131690013;
  public static final int source_size = 2131690014;
  public static final int spanish = 2131690015;
  public static final int status_bar_notification_info_overflow = 2131690016;
  public static final int storage_permission = 2131690017;
  public static final int storage_permission_upload = 2131690018;
  public static final int storage_summary = 2131690019;
  public static final int subscribe = 2131690020;
  public static final int support = 2131690021;
  public static final int support_controller_url = 2131690022;
  public static final int swipe_left_if_you_forgot_your_password = 2131690023;
  public static final int swipe_right_if_you_forgot_your_password = 2131690024;
  public static final int swpie_right_to_go_back_to_login = 2131690025;
  /**
   * target_label is 2131690028 while swpie_right_to_go_back_to_login above it is 2131690025, a
   * step of three.
   */
  public static final int target_label = 2131690028;
  public static final int target_name = 2131690029;
  public static final int terms_and_conditions = 2131690030;
  public static final int todo = 2131690031;
  public static final int turkish = 2131690032;
  public static final int type = 2131690033;
  public static final int ukranian = 2131690034;
  public static final int unix_service_url = 2131690035;
  public static final int unshard = 2131690036;
  public static final int update = 2131690037;

  public static final int update_account = 2131690038;
  public static final int update_filter = 2131690039;
  public static final int update_filter_error_message = 2131690040;
  public static final int update_filter_success_message = 2131690041;
  /**
   * update_filters (2131690042) follows update_filter_success_message (2131690041) because '_'
   * sorts below 's'.
   */
  public static final int update_filters = 2131690042;
  public static final int update_filters_error_message = 2131690043;
  public static final int update_preferences = 2131690044;
  public static final int update_preferences_error_message = 2131690045;
  public static final int update_preferences_success_message = 2131690046;
  public static final int update_preferences_url = 2131690047;
  public static final int update_settings = 2131690048;
  public static final int update_settings_error_message = 2131690049;
  public static final int update_settings_incorrect_password = 2131690050;
  public static final int update_settings_success_message = 2131690051;
  public static final int update_settings_url = 2131690052;
  public static final int upgrade_app = 2131690053;
  public static final int upgrade_storage = 2131690054;
  public static final int upload = 2131690055;
  public static final int upload_contacts = 2131690056;
  public static final int upload_file = 2131690057;
  public static final int upload_files = 2131690058;

  public static final int upload_s3drive_root_error_message = 2131690059;
  /**
   * usage_dashboard_url is 2131690061 and upload_s3drive_root_error_message is 2131690059, a step
   * of two.
   */
  public static final int usage_dashboard_url = 2131690061;
  public static final int used = 2131690062;
  public static final int user_id_cannot_be_blank = 2131690064;
  public static final int user_pref_name = 2131690065;
  public static final int username = 2131690066;
  /**
   * The four validate_ fields take 2131690067 to 2131690070; each _upgrade_url sorts before its
   * plain _url partner because 'p' in "upgrade" sorts below 'r' in "url".
   */
  public static final int validate_business_subscription_upgrade_url = 2131690067;
  public static final int validate_business_subscription_url = 2131690068;
  public static final int validate_pro_subscription_upgrade_url = 2131690069;
  public static final int validate_pro_subscription_url = 2131690070;
  public static final int view = 2131690071;
  public static final int view_all_files_by_provider = 2131690072;
  public static final int view_contacts_by_device = 2131690073;
  public static final int view_details = 2131690074;
  public static final int website_link_text = 2131690075;
  public static final int webview_url = 2131690076;
  public static final int welcome = 2131690077;
  public static final int welcome_user = 2131690078;
  public static final int write = 2131690079;
  public static final int zip_file_operations = 2131690080;
  public static final int zip_file_operations_pro = 2131690081;
  public static final int zip_file_operations_pro_shard = 2131690082;
  /**
   * The last and highest value, 2131690083; every value here is positive and leaves 15,793,564 of
   * headroom below Integer.MAX_VALUE (2147483647).
   */
  public static final int zip_password = 2131690083;
}
