/*
 * View holder whose public fields hold a list item's count, tag, title and cover image views.
 */
package com.dalsaza.project.util;

import android.widget.ImageView;
import android.widget.TextView;

public class Holder {

   public TextView txt_receiveCount;
   public TextView txt_book_tag;
   public TextView txt_title;
   public ImageView image_book_cover;
}
