// Stand-in for the Instamojo library's InstapayListener: told how a payment ended.
package instamojo.library;

public interface InstapayListener {

    void onSuccess(String response);

    void onFailure(int code, String reason);
}
