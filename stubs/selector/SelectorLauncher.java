// Stand-in for androidx.credentials' selector launcher (served only as an AAR, kept off the class
// path here): callback() is the caller's listener; launch() starts the selector UI and gives the
// pending request, which fail() ends with an error.
package selector;

import credentials.Listener;

import host.SelectorHost;

public interface SelectorLauncher {
    Listener callback();

    SelectorHost.Task launch();
}
