// Stand-in for Flutter's KeyEventChannel.EventResponseHandler (the Flutter engine can't be had
// here; R8 name E3.a_2): c(handled) is onFrameworkResponse, told whether the framework handled the
// key event.
package E3;

public interface a_2 {
    void c(boolean handled);
}
