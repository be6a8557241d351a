package zaldezo.makeup.rate;

/** Told which button of the rate dialog was clicked, as DialogInterface's button id. */
public interface OnClickButtonListener {

    void onClickButton(int which);
}
