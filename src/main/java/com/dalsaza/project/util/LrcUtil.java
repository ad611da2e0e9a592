/*
 * Turns LRC text into LrcInfo entries sorted by time in milliseconds. The leading time tags of
 * each line are parsed, the rest of the text is split into an English part and a Chinese part at
 * the first Chinese character, and both parts are appended to the entry for each tag's time.
 */
package com.dalsaza.project.util;

import android.text.TextUtils;

import com.dalsaza.project.entity.LrcInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析LRC歌词文本：每个时间标签 [mm:ss.xx] 一行，时间以毫秒计
 */
public class LrcUtil {

    /**
     * Minutes of 1 to 3 digits, seconds of 1 or 2 digits and an optional fraction of 1 to 3 digits
     * after a dot or colon; groups 1 to 3 capture those parts.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * 解析数据库中保存的歌词文本，按时间排序；没有时间标签时返回空列表。
     * 同一时间的多行合并为一条，英文和中文分别用换行分开。
     */
    public static List<LrcInfo> readLRCByDB(String lrc) {
        List<LrcInfo> list = new ArrayList<LrcInfo>();
        if (TextUtils.isEmpty(lrc)) {
            return list;
        }
        // Accepts \n, \r\n and lone \r line endings.
        for (String line : lrc.split("\\r?\\n|\\r")) {
            Matcher matcher = TIME_TAG.matcher(line);
            List<Integer> times = new ArrayList<Integer>();
            // end marks where the last tag stopped, and the loop only accepts a tag that starts
            // exactly there. Tags after the text are left as text, and a line with no leading tag
            // yields no times and adds nothing.
            int end = 0;
            // 一行前面可有多个时间标签，例如 [00:01.00][00:20.00]text
            while (matcher.find() && matcher.start() == end) {
                // For [01:02.50], (1*60 + 2)*1000 = 62000, and the two-digit fraction adds 50*10 =
                // 500, giving 62500.
                int time = (Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 1000;
                String fraction = matcher.group(3);
                // A one-digit fraction is tenths: [00:01.5] gives 1000 + 5*100 = 1500.
                if (fraction != null) {
                    // 两位是百分之一秒，三位是毫秒
                    time += fraction.length() == 3 ? Integer.parseInt(fraction)
                            : Integer.parseInt(fraction) * (fraction.length() == 2 ? 10 : 100);
                }
                times.add(time);
                end = matcher.end();
            }
            String text = line.substring(end).trim();
            // 英文在前、中文在后：第一个中文字符之前是英文，之后是中文(同一时间的英文行和中文行同样分开)
            int cn = StringUtil.getFirstChineseIndex(text);
            // With no Chinese character, the whole text counts as English and the Chinese part is
            // empty.
            String en_text = cn == -1 ? text : text.substring(0, cn).trim();
            String cn_text = cn == -1 ? "" : text.substring(cn).trim();
            for (int time : times) {
                // A linear scan for an entry at the same time, so repeated times across lines
                // merge into one entry; the cost grows with lines times entries.
                LrcInfo last = null;
                for (LrcInfo info : list) {
                    if (info.getTime() == time) {
                        last = info;
                    }
                }
                if (last == null || last.getTime() != time) {
                    last = new LrcInfo();
                    last.setTime(time);
                    list.add(last);
                }
                // join skips empty parts, so a line with only English adds nothing to the Chinese
                // text.
                last.setLrcStr_en(join(last.getLrcStr_en(), en_text));
                last.setLrcStr_cn(join(last.getLrcStr_cn(), cn_text));
            }
        }
        // Sorted once all lines are read, because tags within a line or across lines may be out of
        // order.
        Collections.sort(list, new Comparator<LrcInfo>() {
            @Override
            public int compare(LrcInfo a, LrcInfo b) {
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        return list;
    }

    private static String join(String a, String b) {
        // join("Hi", "there") gives "Hi\nthere", and join(null, "x") gives "x".
        return TextUtils.isEmpty(a) ? b : TextUtils.isEmpty(b) ? a : a + "\n" + b;
    }
}
