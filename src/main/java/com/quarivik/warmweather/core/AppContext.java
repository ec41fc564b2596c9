package com.quarivik.warmweather.core;

/** Another name of AppContextHolder: its static context members serve AppContext.x calls. */
public class AppContext extends AppContextHolder {}
