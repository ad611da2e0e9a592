package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 名家的评论
 */
public class AuthorCommen implements Serializable {

}
