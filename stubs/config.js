// The stub site's config.js (stubs/StubServer.kt serves it, {site} replaced by its own address).
window.APP_CONFIG = {
  apiKey: "stub-key",
  apiBase: "{site}/api/3",
  imgBase: "{site}/img/t/p",
  language: "ru-RU",
  playerHtml: '<iframe src="{site}/player?imdb={imdb_id}&type={type}" allowfullscreen></iframe>',
  blockedIds: [1005],
  blockedCountries: ["RU"],
  blockedLanguages: [],
  adHtml: `<div style="background:#0057AA;color:#fff;height:100%">Реклама</div>`,
  adHeight: 90,
  adTv: false,
};
