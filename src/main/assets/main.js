// Placeholder script copied next to a game's index.html (GameInstaller.InjectionJSFile).
(function () {
    console.log("Bunnytown main.js injected into " + location.href);
})();
