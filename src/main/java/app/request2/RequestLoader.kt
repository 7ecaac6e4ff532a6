package app.request2

import Tc.G_2
import Tc.y_2
import Xc.n_2

class RequestLoader(val loader: b4.c_2) : RequestHandler() {
    override fun load(request: b4.a_2): f8.e_2<*> {
        // The value is unused; the read makes sure G_2 is initialized.
        G_2.a
        // loader.a(request) is passed as a lambda rather than called here.
        return P7.a_2.e(y_2.e(y_2.b(n_2.a), null, { loader.a(request) }, 3))
    }
}
