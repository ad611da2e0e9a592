/*
 * Holds one page of SpecialMsgBean records, with the page number, the page total and the record
 * count, all as public fields.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

public class BookWelfareBean implements Serializable {

	  public int page_no;
	  public int page_total;
	  public int record_count;
      public List<SpecialMsgBean> record_rs;
}
