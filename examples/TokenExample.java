import com.garlaria.voice.Garlaria;

public class TokenExample {

    public static void main(String[] args) {
        Garlaria garlaria = Garlaria.builder()
                .setAccessKeyId(args[0])
                .setPrivateKeyFilePath(args[1])
                .build();
        System.out.println(garlaria.getAccessToken(args[2]));
    }
}
