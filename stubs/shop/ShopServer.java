// Stand-in for the shop's web server, which can't be had here: a small working replacement that
// answers json_mobile/scoopServices.php?action=... and the pictures from a catalogue data file
// (catalogue.json beside this file), on a port of this machine.
// Start: java shop.ShopServer PORT CATALOGUE.json, then point ScoopActivity.path at
// http://127.0.0.1:PORT/.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    private final JSONObject catalogue;
    private final Set<String> pictures;
    private final HttpServer http;

    public ShopServer(int port, File catalogueFile) throws IOException, JSONException {
        System.setProperty("java.awt.headless", "true");
        catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
        pictures = pictures();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The root that ScoopActivity.path takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/json_mobile/scoopServices.php")) {
                JSONArray answer = answer(query(exchange.getRequestURI().getRawQuery()));
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    // One line: the app keeps only the last line of an answer.
                    send(exchange, 200, "application/json", (answer.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                String name = path.substring(1);
                if (pictures.contains(name)) {
                    send(exchange, 200, "image/" + format(name), picture(name));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private JSONArray answer(Map<String, String> q) throws JSONException {
        String action = String.valueOf(q.get("action"));
        switch (action) {
        case "menu":
        case "boutique":
            return catalogue.getJSONArray(action);
        case "accueil": {
            JSONArray featured = catalogue.getJSONArray("accueil");
            JSONArray result = new JSONArray();
            for (int i = 0; i < featured.length(); i++) {
                JSONObject p = product(featured.getString(i));
                if (p != null) {
                    result.put(p);
                }
            }
            return result;
        }
        case "produit":
            return products(q);
        default:
            return null;
        }
    }

    private JSONObject product(String code) throws JSONException {
        JSONArray all = catalogue.getJSONArray("produits");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code_produit").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray products(Map<String, String> q) throws JSONException {
        JSONArray all = catalogue.getJSONArray("produits");
        JSONArray found = new JSONArray();
        String search = q.containsKey("recherche") ? q.get("recherche").toLowerCase(Locale.ROOT) : null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (q.containsKey("code_menu") && !p.getString("code_menu").equals(q.get("code_menu"))) continue;
            if (q.containsKey("etat") && !p.getString("etat").equals(q.get("etat"))) continue;
            if (q.containsKey("code_produit") && !p.getString("code_produit").equals(q.get("code_produit"))) continue;
            if (search != null && !(p.getString("libelle_marque") + "\n" + p.getString("libelle_produit") + "\n"
                    + p.getString("reference_produit")).toLowerCase(Locale.ROOT).contains(search)) continue;
            found.put(p);
        }
        if (!q.containsKey("par_page") || !q.containsKey("page")) {
            return found;
        }
        int perPage = Integer.parseInt(q.get("par_page"));
        int first = (Integer.parseInt(q.get("page")) - 1) * perPage;
        JSONArray page = new JSONArray();
        for (int i = Math.max(first, 0); i < found.length() && i < first + perPage; i++) {
            page.put(found.get(i));
        }
        return page;
    }

    /** Every picture name that the catalogue holds; a product with "images": false has none. */
    private Set<String> pictures() throws JSONException {
        Set<String> names = new HashSet<String>();
        JSONArray all = catalogue.getJSONArray("produits");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!p.optBoolean("images", true)) continue;
            names.add("produit/images/" + p.getString("reference_produit") + "_p.gif");
            names.add("produit/images/" + p.getString("reference_produit") + "_m.jpg");
            names.add("upload/marque/marque" + p.getString("code_marque"));
            JSONArray logos = p.getJSONArray("logo");
            for (int j = 0; j < logos.length(); j++) {
                names.add("upload/logo/logo" + logos.getString(j));
            }
        }
        JSONArray boutiques = catalogue.getJSONArray("boutique");
        for (int i = 0; i < boutiques.length(); i++) {
            names.add("fr/image/jpg/" + boutiques.getJSONObject(i).getString("image"));
        }
        return names;
    }

    private static String format(String name) {
        if (name.endsWith(".gif")) return "gif";
        if (name.endsWith(".jpg")) return "jpeg";
        return "png";
    }

    /** A plain solid image, 40 by 40, its colour taken from its name. */
    private static byte[] picture(String name) throws IOException {
        // Each picture is drawn on request as a 40 by 40 block of one colour, the low 24 bits of
        // the name's hash read as RGB, and no stored image file is read, so the app gets a picture
        // of the right type for every catalogue name but never the product's real photo.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format(name), out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Shop stand-in serving " + args[1] + " at " + server.url());
    }
}
