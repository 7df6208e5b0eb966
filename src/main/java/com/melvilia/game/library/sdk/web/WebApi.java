package com.melvilia.game.library.sdk.web;

/**
 * 网页接口。OpenApi creates one per process; no member is called on it yet.
 */
public class WebApi {
}
