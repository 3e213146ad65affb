package jp.co.pelvodex.nfc.allinone;

/**
 * Posts a CoordinateUpdateTask carrying the response to AppHelper's handler, then calls
 * postCardView right away without waiting for that task.
 */
class ResultCallback extends c.a.a.a.a.b_2.a_2 {
final AppHelper owner;

ResultCallback(AppHelper owner) {
	this.owner = owner;
}

@Override
public void d(String response) {
	AppHelper.handler.post(new CoordinateUpdateTask(this, response));

	owner.postCardView();
}
}
