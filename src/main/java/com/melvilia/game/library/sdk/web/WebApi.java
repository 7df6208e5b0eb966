package com.melvilia.game.library.sdk.web;

/**
 * Web API. OpenApi creates one per process; no member is called on it yet.
 */
public class WebApi {
}
