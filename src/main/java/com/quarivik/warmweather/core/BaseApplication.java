package com.quarivik.warmweather.core;

/** Another name of AppContextHolder: its static context members serve BaseApplication.x calls. */
public class BaseApplication extends AppContextHolder {}
