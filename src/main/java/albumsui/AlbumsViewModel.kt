package albumsui

/**
 * The albums of the device gallery (collection -1), which the gallery screen lists for hiding.
 */
class AlbumsViewModel : AlbumsViewModelBase(-1)
