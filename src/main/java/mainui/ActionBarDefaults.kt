package mainui

typealias ActionBarDefaults = app.util.ActionBarDefaults
