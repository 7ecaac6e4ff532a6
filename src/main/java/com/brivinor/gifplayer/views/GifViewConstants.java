/*
 * Holds the HTML fragments GifView joins around an image source. BEFORE_IMAGE runs from the page
 * start up to the opening quote of the img src, and AFTER_IMAGE closes that quote and the open
 * tags. The two short prefixes can be placed before a source value.
 */
package com.brivinor.gifplayer.views;

public final class GifViewConstants {

    static final String BEFORE_IMAGE_FILE = "file://";
    /**
     * Prefix for an inline base64 PNG data URI.
     */
    static final String BEFORE_IMAGE_STREAM = "data:image/png;base64,";

    /**
     * The page loads jQuery from the app assets, and on load its resize plugin fits each .resizeme
     * image into 98% of the window while keeping its aspect ratio. Example with bounds 980 wide by
     * 490 tall (target ratio 2) and a 400 by 800 image: the ratio 0.5 is not above 2, so height
     * becomes 490 and width becomes 400/800*490 = 245.
     */
    static final String BEFORE_IMAGE = "<html>  <meta charset=utf-8><style type=\"text/css\" title=\"text/css\">.center1 { text-align: center; }.center2 { #left: 50%; }.center3 { margin: 0 auto;  #left: -50%; }.center1, .vcenter1 { display: table;  #display: block;  #text-align: auto; #position: relative; }.center2, .vcenter2 { display: table-cell;  vertical-align: middle; #position: absolute; #top: 50%; }.center3, .vcenter3 { display: block;  #position: relative;  #top: -50%; }html, body { width: 100%; height: 100%;  margin: 0;  padding: 0; }div.content { width: 100%; height: 100%; }div.content-inner { text-align: left; margin: 0 auto; opacity: 0.8; }</style><script src=\"file:///android_asset/jquery.min.js\"></script><script type=\"text/javascript\">;(function (a) {    a.fn.aeImageResize = function (b) {        var c = 0,            d = a.browser.msie && 6 == ~~a.browser.version;        return !b.height && !b.width ? this : (b.height && b.width && (c = b.width / b.height), this.one(\"load\", function () {            this.removeAttribute(\"height\"), this.removeAttribute(\"width\"), this.style.height = this.style.width = \"\";            var a = this.height,                d = this.width,                e = d / a,                f = b.height,                g = b.width,                h = c;            h || (f ? h = e + 1 : h = e - 1);            if (f && a > f || g && d > g || f && g && a < f && d < g) e > h ? f = ~~ (a / d * g) : g = ~~ (d / a * f), this.height = f, this.width = g        }).each(function () { (this.complete || d) && a(this).trigger(\"load\"), this.src = this.src        }))    }})(jQuery);  </script>  <script>    $(function() {      $( \".resizeme\" ).aeImageResize({ height: $(window).height() * 0.98, width: $(window).width() * 0.98 });    });  </script>  <body bgcolor=\"black\" onclick=\"image.onClick();\"><div class=\"center1 content\"><div class=\"center2\"><div class=\"center3\"><div class=\"content-inner\"><img id=\"gif\" style=\"display: block; margin: auto; \" class=resizeme src=\"";
    static final String AFTER_IMAGE =  "\"></div></div></div></div></body></html>";

}
