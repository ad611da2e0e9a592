package com.dalsaza.project.util.net.parse;

/**
 * Description: 返回预的解析器
 */
public interface ParserFactory {

    /**
     * 按对象解码
     *
     * @param responseStr 服务器获取的字符串
     * @param clazz       类型
     * @return 所需对象
     */
    Object parse(String responseStr, Class clazz);
}
