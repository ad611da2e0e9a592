/*
 * Declares no fields or methods, so an instance carries no request data.
 */
package com.dalsaza.project.json.request;

public class BannerRequest {
}
