package menus

typealias MenuCallbacks = androidx.core.view.MenuProvider
