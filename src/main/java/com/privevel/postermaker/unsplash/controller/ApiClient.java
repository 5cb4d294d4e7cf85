package com.privevel.postermaker.unsplash.controller;

/**
 * Declares no members and is not used by UnsplashManager.
 */
public class ApiClient {
}
