package it.gmariotti.cardslib.library.extra;

/** Class needed for resources in the library. */
public final class R {

   /** R.styleable */
   public static final class styleable {

      public static final int[] card_options = new int[]{
         2130772162,
         2130772163,
         2130772164,
         2130772165,
         2130772166
      };
      public static final int card_options_card_layout_resourceID = 0x00000000;
      public static final int card_options_card_shadow_layout_resourceID = 0x00000001;
      public static final int card_options_card_header_layout_resourceID = 0x00000002;
      public static final int card_options_card_thumbnail_layout_resourceID = 0x00000003;
      public static final int card_options_list_card_layout_resourceID = 0x00000004;

      public static final int[] card_listItem = new int[]{
         2130772161
      };
      public static final int card_listItem_card_list_item_dividerHeight = 0x00000000;


      public static final int[] ForegroundLinearLayout = new int[]{
         16843017,
         16843264,
         16844072
      };
      public static final int ForegroundLinearLayout_android_foreground = 0x00000000;
      public static final int ForegroundLinearLayout_android_foregroundGravity = 0x00000001;
      public static final int ForegroundLinearLayout_android_foregroundInsidePadding = 0x00000002;


      public static final int[] StaggeredGridView = new int[]{

         2130772049,
         2130772050,
         2130772051,

         2130772052,

         2130772053,
         2130772054,
         2130772055,
         2130772056
      };

      public static final int StaggeredGridView_column_count = 0x00000000;
      public static final int StaggeredGridView_column_count_portrait = 0x00000001;
      public static final int StaggeredGridView_column_count_landscape = 0x00000002;

      public static final int StaggeredGridView_item_margin = 0x00000003;

      public static final int StaggeredGridView_grid_paddingLeft = 0x00000004;
      public static final int StaggeredGridView_grid_paddingRight = 0x00000005;
      public static final int StaggeredGridView_grid_paddingTop = 0x00000006;
      public static final int StaggeredGridView_grid_paddingBottom = 0x00000007;
   }

   /** R.layout */
   public static final class layout {

      /** base layout for card */
      public static final int card_base_layout=2130903077;
      public static final int card_layout=2130903078;
      public static final int card_overlay_layout=2130903079;
      public static final int card_thumbnail_layout=2130903080;
      public static final int card_thumbnail_overlay_layout=2130903081;
      public static final int card_undo_layout=2130903082;

      /** base layout for cardlist */
      public static final int base_list_expandable_children_layout=2130903068;
      public static final int base_thumbnail_layout=2130903071;
      public static final int base_header_layout=2130903067;
      public static final int base_shadow_layout=2130903070;
      public static final int base_withlist_empty=2130903072;
      public static final int base_section_layout=2130903069;
      public static final int base_withlist_progress=2130903073;

      /** inner layouts*/
      public static final int inner_base_header=2130903118;
      public static final int inner_base_main=2130903119;
      public static final int inner_base_expand=2130903117;
      public static final int inner_base_main_cardwithlist=2130903120;

      /** list */
      public static final int list_card_layout=2130903122;
      public static final int list_card_thumbnail_layout=2130903123;
      public static final int list_card_undo_message=2130903126;
      public static final int list_card_undo_materialmobile_message=2130903125;
      public static final int list_card_undo_material_message=2130903124;
   }

   /** R.id */
   public static final class id {

      /** base layout for card */
      public static final int card_header_inner_frame=2131689551;
      public static final int card_header_button_frame=2131689552;
      public static final int card_header_button_overflow=2131689553;
      public static final int card_header_button_expand=2131689554;
      public static final int card_header_button_other=2131689555;
      public static final int card_children_simple_title=2131689556;
      public static final int card_section_simple_title=2131689557;
      public static final int card_shadow_view=2131689558;
      public static final int card_thumbnail_image=2131689559;
      public static final int card_base_empty_cardwithlist_text=2131689560;
      public static final int card_content_expand_layout=2131689570;
      public static final int card_header_layout=2131689569;
      public static final int card_main_layout=2131689568;
      public static final int card_shadow_layout=2131689567;
      public static final int card_main_content_layout=2131689566;
      public static final int card_overlap=2131689571;
      public static final int card_thumb_and_content_layout=2131689572;
      public static final int card_thumbnail_layout=2131689573;
      public static final int card_main_inner_simple_title=2131689728;
      public static final int card_expand_inner_simple_title=2131689726;
      public static final int card_header_inner_simple_title=2131689727;
      public static final int card_inner_base_main_cardwithlist=2131689729;
      public static final int card_inner_base_empty_cardwithlist=2131689730;
      public static final int card_inner_base_progressbar_cardwithlist=2131689731;

      /** list card */
      public static final int list_cardId=2131689578;
      public static final int list_card_undobar=2131689733;
      public static final int list_card_undobar_button=2131689735;
      public static final int list_card_undobar_message=2131689734;

      public static final int undobar=2131689574;
      public static final int undobar_button=2131689576;
      public static final int undobar_message=2131689575;
   }
}
