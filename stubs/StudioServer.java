// Stand-in for the station's web servers (the DJ studio at dj-studio.example and the photo host
// images.example), which can't be reached from here. Serves on 127.0.0.1 at the given port:
//   GET  /live-dj-retro-met-json-website-dj.php?status=1  the studio's status, from stubs/status.json
//   POST /live-dj-retro-met-json-website-dj.php           a song request, printed for the studio
//   GET  /programmaoverzicht.php                          the schedule page, from stubs/programma.txt
//   GET  /NAME.png                                        a photo from stubs/
// The data files are read at each request, so an edit shows at the app's next refresh.
// Run from the project folder: java stubs/StudioServer.java 8089

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudioServer {

    static final Path MAP = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        int poort = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", poort), 0);
        server.createContext("/", StudioServer::behandel);
        server.start();
        System.out.println("Studio stand-in on 127.0.0.1:" + poort);
    }

    static void behandel(HttpExchange ex) throws IOException {
        String pad = ex.getRequestURI().getPath();
        try {
            if (pad.equals("/live-dj-retro-met-json-website-dj.php")) {
                if (ex.getRequestMethod().equals("POST")) {
                    verzoek(ex);
                } else {
                    stuur(ex, 200, "application/json", Files.readAllBytes(MAP.resolve("status.json")));
                }
            } else if (pad.equals("/programmaoverzicht.php")) {
                stuur(ex, 200, "text/html; charset=UTF-8", programmaPagina().getBytes(StandardCharsets.UTF_8));
            } else if (pad.matches("/[A-Za-z0-9_-]+\\.png") && Files.exists(MAP.resolve(pad.substring(1)))) {
                stuur(ex, 200, "image/png", Files.readAllBytes(MAP.resolve(pad.substring(1))));
            } else {
                stuur(ex, 404, "text/plain", "Niet gevonden".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    // Form-encoded naam, email, verzoek, voor_wie and bericht; naam and verzoek are required.
    static void verzoek(HttpExchange ex) throws IOException {
        Map<String, String> velden = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String paar : body.split("&")) {
            String[] delen = paar.split("=", 2);
            if (delen.length == 2) {
                velden.put(URLDecoder.decode(delen[0], StandardCharsets.UTF_8), URLDecoder.decode(delen[1], StandardCharsets.UTF_8));
            }
        }
        String naam = velden.getOrDefault("naam", "").trim();
        String nummer = velden.getOrDefault("verzoek", "").trim();
        if (naam.isEmpty() || nummer.isEmpty()) {
            stuur(ex, 400, "text/plain; charset=UTF-8", "Naam en verzoek zijn verplicht.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("Verzoek: " + velden);
        stuur(ex, 200, "text/plain; charset=UTF-8", ("Bedankt " + naam + ", je verzoek is ontvangen.").getBytes(StandardCharsets.UTF_8));
    }

    // One entry a line in programma.txt: dag | start | einde | naam | presentator | omschrijving
    static String programmaPagina() throws IOException {
        StringBuilder data = new StringBuilder();
        List<String> regels = Files.readAllLines(MAP.resolve("programma.txt"), StandardCharsets.UTF_8);
        for (String regel : regels) {
            if (regel.isBlank() || regel.startsWith("#")) {
                continue;
            }
            String[] v = (regel + " | | | | |").split("\\|");
            data.append(String.format(
                "  {dag: \"%s\", start: \"%s\", einde: \"%s\", naam: \"%s\", presentator: \"%s\", omschrijving: \"%s\"},%n",
                tekst(v[0]), tekst(v[1]), tekst(v[2]), tekst(v[3]), tekst(v[4]), tekst(v[5])));
        }
        return "<html><body><h1>Programmaoverzicht</h1>\n<script>\nconst programmaData = [\n" + data + "];\n</script>\n</body></html>\n";
    }

    static String tekst(String waarde) {
        return waarde.trim().replace("\"", "'").replace("<", "&lt;");
    }

    static void stuur(HttpExchange ex, int code, String soort, byte[] inhoud) throws IOException {
        ex.getResponseHeaders().set("Content-Type", soort);
        ex.sendResponseHeaders(code, inhoud.length);
        ex.getResponseBody().write(inhoud);
    }
}
