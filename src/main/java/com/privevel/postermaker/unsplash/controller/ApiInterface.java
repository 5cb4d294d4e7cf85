package com.privevel.postermaker.unsplash.controller;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface ApiInterface {
}
