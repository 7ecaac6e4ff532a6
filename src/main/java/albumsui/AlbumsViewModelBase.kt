package albumsui

typealias AlbumsViewModelBase = app.albums.view.AlbumsViewModel
