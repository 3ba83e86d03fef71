package ru.fennelor.mobile;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int day_abbreviations = 0x7f020000;

    public static int day_names_full = 0x7f020001;
  }

  public static final class color {
    private color() {}

    public static int app_window_background = 0x7f050002;

    public static int ic_launcher_background = 0x7f050038;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f07003b;

    public static int ic_widget_refresh = 0x7f07003c;

    public static int loading = 0x7f07003d;

    public static int outline_arrow_insert_24 = 0x7f07003e;
  }

  public static final class font {
    private font() {}

    public static int manrope = 0x7f080000;
  }

  public static final class layout {
    private layout() {}

    public static int widget_loading = 0x7f0c0492;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class plurals {
    private plurals() {}

    public static int group_picker_groups = 0x7f0e0000;

    public static int lesson_count = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int about_body_data_security = 0x7f100000;

    public static int about_body_schedule_source = 0x7f100001;

    public static int about_body_services_intro = 0x7f100002;

    public static int about_body_services_outro = 0x7f100003;

    public static int about_body_what_is_this = 0x7f100004;

    public static int about_bullet_eios = 0x7f100005;

    public static int about_bullet_sdo = 0x7f100006;

    public static int about_link_privacy_policy = 0x7f1001b8;

    public static int about_link_svfu_site = 0x7f1001b9;

    public static int about_link_terms = 0x7f1001ba;

    public static int about_paralar_bot = 0x7f100007;

    public static int about_section_data_security = 0x7f100008;

    public static int about_section_schedule_source = 0x7f100009;

    public static int about_section_services_used = 0x7f10000a;

    public static int about_section_what_is_this = 0x7f10000b;

    public static int about_svfu_website_link = 0x7f10000c;

    public static int about_table_header_institute = 0x7f10000d;

    public static int about_table_header_source = 0x7f10000e;

    public static int action_back = 0x7f10000f;

    public static int action_cancel = 0x7f100010;

    public static int action_check_again = 0x7f100011;

    public static int action_close = 0x7f100012;

    public static int action_collapse = 0x7f100013;

    public static int action_download_and_install = 0x7f100014;

    public static int action_install = 0x7f100015;

    public static int action_logout = 0x7f100016;

    public static int action_mark = 0x7f100017;

    public static int action_open_in_browser = 0x7f100018;

    public static int action_open_settings = 0x7f100019;

    public static int action_permission_granted_continue = 0x7f10001a;

    public static int action_privacy_policy = 0x7f10001b;

    public static int action_retry = 0x7f10001c;

    public static int action_send = 0x7f10001d;

    public static int action_show_more = 0x7f10001e;

    public static int action_terms = 0x7f10001f;

    public static int action_understood = 0x7f100020;

    public static int action_unmark = 0x7f100021;

    public static int app_name = 0x7f100023;

    public static int attendance_absence = 0x7f100024;

    public static int attendance_hour_label = 0x7f100025;

    public static int attendance_mark_value = 0x7f100026;

    public static int attendance_marked = 0x7f100027;

    public static int attendance_no_journals = 0x7f100028;

    public static int attendance_not_marked = 0x7f100029;

    public static int back = 0x7f1001bb;

    public static int ban_dialog_title = 0x7f1001bc;

    public static int ban_logout_button = 0x7f1001bd;

    public static int board_empty = 0x7f10002a;

    public static int board_error_auth = 0x7f10002b;

    public static int board_error_banned = 0x7f10002c;

    public static int board_error_length = 0x7f10002d;

    public static int board_error_muted = 0x7f10002e;

    public static int board_error_network = 0x7f10002f;

    public static int board_hint = 0x7f100030;

    public static int board_placeholder = 0x7f1001be;

    public static int board_send = 0x7f100031;

    public static int board_title = 0x7f100032;

    public static int bug_report_description_hint = 0x7f100033;

    public static int bug_report_description_label = 0x7f100034;

    public static int bug_report_sent_message = 0x7f100035;

    public static int bug_report_sent_title = 0x7f100036;

    public static int card_dialog_close = 0x7f1001bf;

    public static int card_field_course = 0x7f10003e;

    public static int card_field_education_level = 0x7f10003f;

    public static int card_field_enrollment_order = 0x7f100040;

    public static int card_field_issue_date = 0x7f100041;

    public static int card_field_number = 0x7f100042;

    public static int card_field_speciality = 0x7f100043;

    public static int card_field_study_form = 0x7f100044;

    public static int completion_done = 0x7f100059;

    public static int completion_not_done = 0x7f10005a;

    public static int connection_connected = 0x7f10005b;

    public static int connection_failed = 0x7f10005c;

    public static int connection_trying_proxy = 0x7f10005d;

    public static int debts_all_closed = 0x7f10005e;

    public static int debts_can_register = 0x7f10005f;

    public static int debts_empty_state = 0x7f100060;

    public static int debts_open_count = 0x7f100061;

    public static int debts_registered = 0x7f100062;

    public static int debts_status_closed = 0x7f100063;

    public static int debts_status_open = 0x7f100064;

    public static int dialog_banned_title = 0x7f100067;

    public static int dialog_cancel = 0x7f1001c0;

    public static int dialog_logout_message = 0x7f100068;

    public static int dialog_logout_title = 0x7f100069;

    public static int dialog_mark_completion_confirm = 0x7f1001c1;

    public static int dialog_mark_completion_title = 0x7f10006a;

    public static int dialog_unmark_completion_confirm = 0x7f1001c2;

    public static int dialog_unmark_completion_title = 0x7f10006b;

    public static int duration_hours = 0x7f10006d;

    public static int duration_hours_minutes = 0x7f10006e;

    public static int duration_minutes = 0x7f10006f;

    public static int empty_list = 0x7f1001c3;

    public static int error_access_blocked = 0x7f100070;

    public static int error_eios = 0x7f100071;

    public static int error_eios_response_code = 0x7f100072;

    public static int error_eios_unexpected_response_short = 0x7f100073;

    public static int error_empty_card_response = 0x7f100074;

    public static int error_empty_grades_response = 0x7f100075;

    public static int error_empty_journal_response = 0x7f100076;

    public static int error_empty_profile_response = 0x7f100077;

    public static int error_empty_response = 0x7f100078;

    public static int error_empty_schedule_response = 0x7f100079;

    public static int error_empty_server_response = 0x7f10007a;

    public static int error_group_not_found = 0x7f10007b;

    public static int error_lecture_not_found = 0x7f10007c;

    public static int error_login_failed_code = 0x7f10007d;

    public static int error_moodle = 0x7f10007e;

    public static int error_moodle_account_setup = 0x7f10007f;

    public static int error_moodle_http = 0x7f100080;

    public static int error_moodle_invalid_login = 0x7f100081;

    public static int error_moodle_maintenance = 0x7f100082;

    public static int error_moodle_no_access = 0x7f100083;

    public static int error_moodle_not_connected = 0x7f100084;

    public static int error_moodle_not_found = 0x7f100085;

    public static int error_moodle_server = 0x7f100086;

    public static int error_moodle_service_disabled = 0x7f100087;

    public static int error_moodle_session_expired = 0x7f100088;

    public static int error_moodle_suspended = 0x7f100089;

    public static int error_moodle_unexpected = 0x7f10008a;

    public static int error_moodle_with_text = 0x7f10008b;

    public static int error_no_group_data = 0x7f10008c;

    public static int error_no_server_access = 0x7f10008d;

    public static int error_prefix = 0x7f10008e;

    public static int error_row_not_found = 0x7f10008f;

    public static int error_server_returned_code = 0x7f100090;

    public static int error_unexpected_eios_response = 0x7f100091;

    public static int error_unknown = 0x7f100092;

    public static int error_user_not_found = 0x7f100093;

    public static int fallback_course_name = 0x7f100094;

    public static int fallback_quiz_name = 0x7f100095;

    public static int gap_label = 0x7f100097;

    public static int gcm_defaultSenderId = 0x7f100098;

    public static int google_api_key = 0x7f10009c;

    public static int google_app_id = 0x7f10009d;

    public static int google_crash_reporting_api_key = 0x7f10009e;

    public static int google_storage_bucket = 0x7f10009f;

    public static int grades_average_score = 0x7f1000a0;

    public static int grades_course_short = 0x7f1000a1;

    public static int grades_empty_state = 0x7f1000a2;

    public static int grades_hours_short = 0x7f1000a3;

    public static int grades_no_scores_yet = 0x7f1000a4;

    public static int grades_record_number_semester = 0x7f1000a5;

    public static int grades_semester_short = 0x7f1000a6;

    public static int grades_status_closed = 0x7f1000a7;

    public static int grades_unknown_discipline = 0x7f1000a8;

    public static int grades_zet_short = 0x7f1000a9;

    public static int group_picker_course = 0x7f1000aa;

    public static int group_picker_courses_all = 0x7f1000ab;

    public static int group_picker_group_title = 0x7f1000ac;

    public static int group_picker_institute_title = 0x7f1000ad;

    public static int group_picker_load_error = 0x7f1000ae;

    public static int group_picker_no_matches = 0x7f1000af;

    public static int group_picker_others_note = 0x7f1000b0;

    public static int group_picker_retry = 0x7f1001c4;

    public static int group_picker_search_all = 0x7f1000b1;

    public static int group_picker_search_placeholder = 0x7f1000b2;

    public static int group_picker_search_placeholder_groups = 0x7f1001c5;

    public static int group_picker_search_placeholder_institutes = 0x7f1001c6;

    public static int guest_pick_group_button = 0x7f1000b3;

    public static int guest_pick_group_prompt = 0x7f1000b4;

    public static int last_edited = 0x7f1000b7;

    public static int lecture_title = 0x7f1000b8;

    public static int lesson_in_progress = 0x7f1000b9;

    public static int lesson_number = 0x7f1000ba;

    public static int lesson_open_link = 0x7f1000bb;

    public static int lesson_progress_done = 0x7f1000bc;

    public static int lesson_progress_left = 0x7f1000bd;

    public static int lesson_reminder_lead_hour = 0x7f1000be;

    public static int lesson_reminder_lead_minutes = 0x7f1000bf;

    public static int lesson_reminder_room = 0x7f1000c0;

    public static int lesson_reminder_title = 0x7f1000c1;

    public static int lesson_remote = 0x7f1000c2;

    public static int lesson_room = 0x7f1000c3;

    public static int lesson_teacher = 0x7f1000c4;

    public static int lesson_time = 0x7f1000c5;

    public static int lesson_topic = 0x7f1000c6;

    public static int lesson_type_consult = 0x7f1000c7;

    public static int lesson_type_control = 0x7f1000c8;

    public static int lesson_type_course = 0x7f1000c9;

    public static int lesson_type_credit = 0x7f1000ca;

    public static int lesson_type_exam = 0x7f1000cb;

    public static int lesson_type_lab = 0x7f1000cc;

    public static int lesson_type_lecture = 0x7f1000cd;

    public static int lesson_type_practice = 0x7f1000ce;

    public static int lesson_type_research = 0x7f1000cf;

    public static int lesson_type_seminar = 0x7f1000d0;

    public static int lesson_week_even = 0x7f1000d1;

    public static int lesson_week_every = 0x7f1000d2;

    public static int lesson_week_odd = 0x7f1000d3;

    public static int login_agreement_middle = 0x7f1000d4;

    public static int login_agreement_policy_link = 0x7f1000d5;

    public static int login_agreement_prefix = 0x7f1000d6;

    public static int login_agreement_registration_link = 0x7f1000d7;

    public static int login_button = 0x7f1000d8;

    public static int login_continue_as_guest = 0x7f1000d9;

    public static int login_field_password = 0x7f1000da;

    public static int login_field_username = 0x7f1000db;

    public static int login_footer_disclaimer = 0x7f1000dc;

    public static int login_password = 0x7f1001c7;

    public static int login_password_hide = 0x7f1000dd;

    public static int login_password_show = 0x7f1000de;

    public static int login_subtitle = 0x7f1000df;

    public static int login_terms_link = 0x7f1000e0;

    public static int login_terms_prefix = 0x7f1000e1;

    public static int login_title = 0x7f1000e2;

    public static int login_username = 0x7f1001c8;

    public static int logout_description = 0x7f1000e3;

    public static int menu_banner_text = 0x7f10011d;

    public static int menu_banner_title = 0x7f10011e;

    public static int menu_item_about = 0x7f10011f;

    public static int menu_item_admin_panel = 0x7f100120;

    public static int menu_item_attendance = 0x7f100121;

    public static int menu_item_bug_report = 0x7f100122;

    public static int menu_item_debts = 0x7f100123;

    public static int menu_item_grades = 0x7f100124;

    public static int menu_item_login = 0x7f100125;

    public static int menu_item_notifications = 0x7f100126;

    public static int menu_item_settings = 0x7f100127;

    public static int menu_item_status = 0x7f100128;

    public static int menu_item_update = 0x7f100129;

    public static int menu_section_activity = 0x7f10012a;

    public static int menu_section_study = 0x7f10012b;

    public static int menu_section_system = 0x7f10012c;

    public static int menu_title = 0x7f10012d;

    public static int moodle_course_completed = 0x7f10012e;

    public static int moodle_course_progress = 0x7f10012f;

    public static int moodle_not_linked = 0x7f100130;

    public static int no_lessons_today = 0x7f100132;

    public static int notification_channel_lessons = 0x7f100134;

    public static int notification_channel_name = 0x7f100135;

    public static int notification_channel_schedule = 0x7f100136;

    public static int notification_channel_update_done = 0x7f100137;

    public static int notification_channel_update_progress = 0x7f100138;

    public static int notifications_empty_state = 0x7f100139;

    public static int offline_schedule_no_time = 0x7f10013a;

    public static int offline_schedule_with_time = 0x7f10013b;

    public static int profile_field_admission_year = 0x7f10013c;

    public static int profile_field_birthday = 0x7f10013d;

    public static int profile_field_department = 0x7f10013e;

    public static int profile_field_email = 0x7f10013f;

    public static int profile_field_institute = 0x7f100140;

    public static int profile_field_last_login = 0x7f100141;

    public static int profile_field_nationality = 0x7f100142;

    public static int profile_field_phone = 0x7f100143;

    public static int profile_field_record_book_number = 0x7f100144;

    public static int profile_field_study_plan = 0x7f100145;

    public static int profile_group_chat_button = 0x7f100146;

    public static int profile_group_course = 0x7f100147;

    public static int profile_photo_description = 0x7f100148;

    public static int profile_student_card_button = 0x7f100149;

    public static int project_id = 0x7f10014a;

    public static int quiz_opens_in_moodle = 0x7f10014b;

    public static int reminder_lead_60 = 0x7f10014e;

    public static int reminder_lead_minutes = 0x7f10014f;

    public static int schedule_report_button = 0x7f100150;

    public static int schedule_report_confirm_message = 0x7f100151;

    public static int schedule_report_confirm_title = 0x7f100152;

    public static int schedule_report_sent = 0x7f100153;

    public static int schedule_updated = 0x7f100154;

    public static int settings_accent = 0x7f100156;

    public static int settings_accent_blue = 0x7f100157;

    public static int settings_accent_green = 0x7f100158;

    public static int settings_accent_purple = 0x7f100159;

    public static int settings_accent_red = 0x7f10015a;

    public static int settings_exact_alarm_hint = 0x7f10015b;

    public static int settings_language = 0x7f10015c;

    public static int settings_notifications = 0x7f10015d;

    public static int settings_notifications_off = 0x7f10015e;

    public static int settings_notifications_on = 0x7f10015f;

    public static int settings_notifications_permission_hint = 0x7f100160;

    public static int settings_notify_lessons = 0x7f100161;

    public static int settings_notify_lessons_before = 0x7f100162;

    public static int settings_notify_schedule_changes = 0x7f100163;

    public static int settings_proxy_fallback = 0x7f100164;

    public static int settings_push_master_hint = 0x7f100165;

    public static int settings_push_notifications = 0x7f100166;

    public static int settings_schedule_changes_group = 0x7f100167;

    public static int settings_schedule_changes_no_group = 0x7f100168;

    public static int settings_schedule_changes_unsupported = 0x7f100169;

    public static int settings_section_appearance = 0x7f10016a;

    public static int settings_theme = 0x7f10016b;

    public static int settings_theme_dark = 0x7f10016c;

    public static int settings_theme_light = 0x7f10016d;

    public static int settings_theme_oled = 0x7f10016e;

    public static int settings_theme_system = 0x7f10016f;

    public static int settings_widget_refresh = 0x7f100170;

    public static int settings_widget_refresh_minutes = 0x7f100171;

    public static int settings_widget_section = 0x7f100172;

    public static int settings_widget_switch = 0x7f100173;

    public static int status_empty_logs = 0x7f100178;

    public static int status_groups = 0x7f100179;

    public static int status_last_check = 0x7f10017a;

    public static int status_last_ok = 0x7f10017b;

    public static int status_level_error = 0x7f10017c;

    public static int status_level_info = 0x7f10017d;

    public static int status_level_ok = 0x7f10017e;

    public static int status_level_warn = 0x7f10017f;

    public static int status_never = 0x7f100180;

    public static int status_refresh = 0x7f100181;

    public static int status_section_faculties = 0x7f100182;

    public static int status_section_logs = 0x7f100183;

    public static int status_section_services = 0x7f100184;

    public static int status_title = 0x7f100185;

    public static int status_updated = 0x7f100186;

    public static int status_word_green = 0x7f100187;

    public static int status_word_grey = 0x7f100188;

    public static int status_word_red = 0x7f100189;

    public static int status_word_yellow = 0x7f10018a;

    public static int substitution_prefix = 0x7f10018b;

    public static int tab_board = 0x7f10018e;

    public static int tab_menu = 0x7f10018f;

    public static int tab_profile = 0x7f100190;

    public static int tab_schedule = 0x7f100191;

    public static int today_suffix = 0x7f100193;

    public static int tomorrow_suffix = 0x7f100194;

    public static int update_available = 0x7f100197;

    public static int update_banner_hint = 0x7f100198;

    public static int update_banner_text = 0x7f100199;

    public static int update_cancel = 0x7f1001c9;

    public static int update_check_again = 0x7f1001ca;

    public static int update_checking = 0x7f10019a;

    public static int update_current_version = 0x7f10019b;

    public static int update_download = 0x7f1001cb;

    public static int update_download_incomplete = 0x7f10019c;

    public static int update_download_start_failed = 0x7f10019d;

    public static int update_downloaded = 0x7f10019e;

    public static int update_downloading = 0x7f10019f;

    public static int update_downloading_hint = 0x7f1001a0;

    public static int update_grant_install_permission = 0x7f1001cc;

    public static int update_install = 0x7f1001cd;

    public static int update_needs_install_permission_body = 0x7f1001a1;

    public static int update_needs_install_permission_title = 0x7f1001a2;

    public static int update_notif_done_needs_permission = 0x7f1001a3;

    public static int update_notif_done_text = 0x7f1001a4;

    public static int update_notif_done_title = 0x7f1001a5;

    public static int update_notif_failed_title = 0x7f1001a6;

    public static int update_notif_progress = 0x7f1001a7;

    public static int update_notif_progress_unknown = 0x7f1001a8;

    public static int update_notif_title = 0x7f1001a9;

    public static int update_published_at = 0x7f1001aa;

    public static int update_read_more = 0x7f1001ab;

    public static int update_recheck_install_permission = 0x7f1001ce;

    public static int update_show_details = 0x7f1001cf;

    public static int update_store_managed = 0x7f1001ac;

    public static int update_up_to_date = 0x7f1001ad;

    public static int week_parity_even = 0x7f1001ae;

    public static int week_parity_odd = 0x7f1001af;

    public static int widget_date_tomorrow = 0x7f1001b0;

    public static int widget_needs_group_subtitle = 0x7f1001b1;

    public static int widget_needs_group_title = 0x7f1001b2;

    public static int widget_no_lessons_today = 0x7f1001b3;

    public static int widget_no_lessons_tomorrow = 0x7f1001b4;

    public static int widget_offline_cached_data = 0x7f1001b5;

    public static int widget_refresh = 0x7f1001b6;

    public static int widget_schedule_load_failed = 0x7f1001b7;
  }

  public static final class style {
    private style() {}

    public static int Theme_SvfuMobile = 0x7f11002a;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f130000;

    public static int schedule_widget_info = 0x7f130001;
  }
}
