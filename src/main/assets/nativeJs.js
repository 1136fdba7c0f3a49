// The page's default callbacks for the app's native calls; a page may define its own instead.
function yhcallbackPrint(result) { console.log("print: " + result); }
function yhcallbackScan(code) { console.log("scan: " + code); }
function yhcallbackLaserScan(code) { console.log("laser scan: " + code); }
function yhcallbackGetPhotoInBase64(base64) { console.log("photo picked: " + base64.length); }
function yhcallbackTakePhotoInBase64(base64) { console.log("photo taken: " + base64.length); }
