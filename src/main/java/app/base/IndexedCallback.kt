package app.base

import app.actioncenter.DefaultAction

typealias IndexedCallback = DefaultAction
