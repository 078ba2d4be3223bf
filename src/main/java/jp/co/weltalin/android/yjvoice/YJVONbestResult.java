package jp.co.weltalin.android.yjvoice;

/** The candidate words of one utterance, best first, with the server's utterance id. */
public class YJVONbestResult {
    public final String uttID;
    private final String[] transcribes;

    public YJVONbestResult(String uttID, String[] transcribes) {
        this.uttID = uttID;
        this.transcribes = transcribes;
    }

    public String[] getListTranscribe() {
        return transcribes.clone();
    }
}
